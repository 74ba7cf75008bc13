package com.bralevo.unified.recycler

import android.view.View

/**
 * Collapses a bound row that is hidden (GONE) to no size, so a hidden row leaves no gap in the list.
 */
class InvisibleItemLayouter {
    fun layout(itemView: View) {
        if (itemView.visibility != View.GONE) return
        itemView.layoutParams?.let {
            it.width = 0
            it.height = 0
            itemView.layoutParams = it
        }
    }
}
