// Stand-in for Realm's io.realm.DynamicRealm: the handle a RealmMigration receives; the stand-in's stored fields need no schema edits.
package io.realm

class DynamicRealm internal constructor()
