// Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field that identifies a stored object.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
