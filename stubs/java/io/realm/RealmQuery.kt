// Stand-in for Realm's io.realm.RealmQuery: filters one class's stored objects by field values.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private var items: List<E>) {

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = matching(fieldName, value)

    fun equalTo(fieldName: String, value: Boolean?): RealmQuery<E> = matching(fieldName, value)

    fun findFirst(): E? = items.firstOrNull()

    fun findAll(): RealmResults<E> = RealmResults(items)

    private fun matching(fieldName: String, value: Any?): RealmQuery<E> {
        items = items.filter { item -> fieldOf(item.javaClass, fieldName).get(item) == value }
        return this
    }

    private fun fieldOf(type: Class<*>, name: String): java.lang.reflect.Field =
        generateSequence(type) { it.superclass }.mapNotNull { runCatching { it.getDeclaredField(name) }.getOrNull() }
            .firstOrNull()?.apply { isAccessible = true }
            ?: throw IllegalArgumentException("Field '$name' does not exist on ${type.simpleName}")
}
