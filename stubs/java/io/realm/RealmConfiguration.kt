// Stand-in for Realm's io.realm.RealmConfiguration: names the file a Realm keeps its objects in, its schema version and migration.
package io.realm

import java.io.File

class RealmConfiguration private constructor(
    internal val file: File,
    internal val schemaVersion: Long,
    internal val migration: RealmMigration?
) {

    class Builder {
        private val directory = Realm.filesDir
            ?: throw IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration")
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        fun schemaVersion(schemaVersion: Long): Builder = apply { this.schemaVersion = schemaVersion }

        fun migration(migration: RealmMigration): Builder = apply { this.migration = migration }

        fun build(): RealmConfiguration = RealmConfiguration(File(directory, "default.realm"), schemaVersion, migration)
    }
}
