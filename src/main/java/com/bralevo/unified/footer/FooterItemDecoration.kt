package com.bralevo.unified.footer

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/**
 * Keeps the footer row clear of the part of the app bar that never scrolls away: the footer gets that part's height
 * as bottom space. Inside a [FooterCoordinatorLayout] the coordinator moves the footer itself, so it gets none.
 */
class FooterItemDecoration(
    private val appBarLayout: AppBarLayout,
    private val coordinatorLayout: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (coordinatorLayout || view !is FooterBarLayout) return
        outRect.bottom = (appBarLayout.height - appBarLayout.totalScrollRange).coerceAtLeast(0)
    }
}
