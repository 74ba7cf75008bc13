// Stand-in for Realm's io.realm.RealmMigration: run when a stored schema version is older than the configuration's.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}
