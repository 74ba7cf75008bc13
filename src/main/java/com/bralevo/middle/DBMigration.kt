package com.bralevo.middle

import com.bralevo.unified.utils.Logger
import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Brings a stored database up to [MiddleLayer.DB_SCHEMA_VERSION]. RealmGameRecord's fields take
 * their default values where older records lack them, so no version step rewrites records.
 */
class DBMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        Logger.i { "Database migrated from version $oldVersion to $newVersion" }
    }
}
