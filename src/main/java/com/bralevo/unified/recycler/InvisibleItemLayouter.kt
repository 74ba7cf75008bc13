package com.bralevo.unified.recycler

import android.view.View
import java.util.WeakHashMap

/**
 * Collapses a bound row that is hidden (GONE) to no size, so a hidden row leaves no gap in the list; a collapsed row
 * bound again while shown gets its own size back.
 */
class InvisibleItemLayouter {
    private val sizes = WeakHashMap<View, Pair<Int, Int>>()

    fun layout(itemView: View) {
        if (itemView.visibility != View.GONE) {
            sizes.remove(itemView)?.let { (width, height) ->
                itemView.layoutParams?.let {
                    it.width = width
                    it.height = height
                    itemView.layoutParams = it
                }
            }
            return
        }
        itemView.layoutParams?.let {
            sizes.getOrPut(itemView) { it.width to it.height }
            it.width = 0
            it.height = 0
            itemView.layoutParams = it
        }
    }
}
