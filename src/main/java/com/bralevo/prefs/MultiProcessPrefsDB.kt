package com.bralevo.prefs

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * String values by key in an SQLite file, so that every process of the app reads what another
 * wrote (SharedPreferences are cached per process).
 */
class MultiProcessPrefsDB(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE ($KEY TEXT PRIMARY KEY, $VALUE TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun getString(key: String): String? =
        readableDatabase.query(TABLE, arrayOf(VALUE), "$KEY = ?", arrayOf(key), null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    fun putString(key: String, value: String) {
        writableDatabase.insertWithOnConflict(TABLE, null, row(key, value), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Replaces every value whose key starts with [prefix] by [values], their keys given that prefix. */
    fun replaceAll(prefix: String, values: Map<String, String>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete(TABLE, "substr($KEY, 1, ?) = ?", arrayOf(prefix.length.toString(), prefix))
            values.forEach { (key, value) -> db.insertWithOnConflict(TABLE, null, row(prefix + key, value), SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun row(key: String, value: String) = ContentValues().apply {
        put(KEY, key)
        put(VALUE, value)
    }

    private companion object {
        const val DB_NAME = "multi_process_prefs.db"
        const val DB_VERSION = 1
        const val TABLE = "prefs"
        const val KEY = "pref_key"
        const val VALUE = "pref_value"
    }
}
