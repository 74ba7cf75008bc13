package com.bralevo.unified.utils

import android.graphics.Rect

/**
 * A view in a grid that gives its own offsets, from the grid's column and row spacing and its position.
 */
interface RectangleContainer {
    fun getOutRect(columnSpace: Int, rowSpace: Int, position: Int): Rect
}
