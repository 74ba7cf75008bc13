// Stand-in for Realm's io.realm.RealmObject: the supertype of the classes a Realm stores.
package io.realm

abstract class RealmObject
