/*
 * Holds an optional image string paired with an integer state array.
 */
package com.bralevo.unified.utils.extentions

class DrawableStyle(
    internal val image: String?,
    internal val state: IntArray
)
