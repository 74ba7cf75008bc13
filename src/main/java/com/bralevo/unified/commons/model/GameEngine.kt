package com.bralevo.unified.commons.model

/**
 * Groups the engine-type marker: an Int annotated with [Type] holds a game's engine type.
 */
annotation class GameEngine {
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
    annotation class Type
}
