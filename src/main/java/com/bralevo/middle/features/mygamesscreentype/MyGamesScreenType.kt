package com.bralevo.middle.features.mygamesscreentype

/**
 * The licensee's "my games" screen type; no type is read by the app yet, so every value reads
 * back as null.
 */
enum class MyGamesScreenType
