/*
 * Lists where a sort button can be placed: unknown, at the bottom, or in the top container.
 */
package com.bralevo.unified.main.gamelist.sort

enum class SortButtonPosition {
    UNKNOWN, BOTTOM, TOP_CONTAINER
}
