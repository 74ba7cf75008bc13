// Stand-in for Realm (io.realm.Realm), whose native library doesn't load on the JVM: keeps each configuration's objects in memory and writes them, as JSON, to the configuration's file after each transaction.
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.io.File
import java.util.IdentityHashMap

class Realm private constructor(private val store: Store) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun executeTransaction(transaction: Transaction) = synchronized(store) {
        transaction.execute(this)
        store.save()
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = synchronized(store) { RealmQuery(store.objectsOf(clazz)) }

    fun <E : RealmObject> copyToRealmOrUpdate(realmObject: E): E = synchronized(store) {
        store.put(realmObject)
        realmObject
    }

    override fun close() = Unit

    /**
     * Objects by class name, then by primary key; loaded from the configuration's file when first opened.
     */
    private class Store(private val configuration: RealmConfiguration) {
        private val gson = Gson()
        private val objects = LinkedHashMap<String, LinkedHashMap<Any?, RealmObject>>()

        init {
            if (configuration.file.exists()) {
                val json = JsonParser.parseString(configuration.file.readText()).asJsonObject
                json["objects"].asJsonObject.entrySet().forEach { (className, items) ->
                    val clazz = Class.forName(className)
                    items.asJsonArray.forEach { put(gson.fromJson(it, clazz) as RealmObject) }
                }
                val storedVersion = json["schemaVersion"].asLong
                if (storedVersion < configuration.schemaVersion) {
                    configuration.migration?.migrate(DynamicRealm(), storedVersion, configuration.schemaVersion)
                    save()
                }
            }
        }

        fun <E : RealmObject> objectsOf(clazz: Class<E>): List<E> =
            objects[clazz.name]?.values?.map(clazz::cast).orEmpty()

        fun put(realmObject: RealmObject) {
            objects.getOrPut(realmObject.javaClass.name) { LinkedHashMap() }[primaryKeyOf(realmObject)] = realmObject
        }

        fun save() {
            val json = JsonObject()
            json.addProperty("schemaVersion", configuration.schemaVersion)
            json.add("objects", JsonObject().apply {
                objects.forEach { (className, items) -> add(className, gson.toJsonTree(items.values)) }
            })
            configuration.file.parentFile?.mkdirs()
            configuration.file.writeText(gson.toJson(json))
        }

        private fun primaryKeyOf(realmObject: RealmObject): Any? =
            generateSequence<Class<*>>(realmObject.javaClass) { it.superclass }
                .flatMap { it.declaredFields.asSequence() }
                .firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
                ?.apply { isAccessible = true }?.get(realmObject)
                ?: throw IllegalArgumentException("${realmObject.javaClass.simpleName} has no primary key value")
    }

    companion object {
        internal var filesDir: File? = null
        private var defaultConfiguration: RealmConfiguration? = null
        private val stores = IdentityHashMap<RealmConfiguration, Store>()

        @JvmStatic
        fun init(context: Context) {
            filesDir = context.filesDir
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = defaultConfiguration
                ?: throw IllegalStateException("Call Realm.setDefaultConfiguration() first")
            return Realm(synchronized(stores) { stores.getOrPut(configuration) { Store(configuration) } })
        }
    }
}
