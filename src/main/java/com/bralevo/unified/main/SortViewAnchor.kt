/*
 * Supplies a fixed, possibly null view as a dialog anchor function.
 */
package com.bralevo.unified.main

import android.view.View

class SortViewAnchor(private val sortView: View?) : Function0<View?> {
    override fun invoke(): View? {
        return sortView
    }
}
