package com.bralevo.middle.model.config.lobby.style

/**
 * Label alignment, named in the JSON as the values are.
 */
@Suppress("EnumEntryName")
enum class Alignment {
    left,
    center,
    center_horizontal,
    right,
    center_bottom,
}
