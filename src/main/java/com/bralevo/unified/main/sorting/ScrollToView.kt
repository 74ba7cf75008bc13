package com.bralevo.unified.main.sorting

import android.view.View
import android.widget.HorizontalScrollView

/**
 * Scrolls the horizontal scroll view that holds this view (or is this view) so that [child] starts at its left edge.
 * Nothing happens for a null child or outside a horizontal scroll view.
 */
fun View.scrollToView(child: View?) {
    child ?: return
    val scrollView = generateSequence(this) { it.parent as? View }.firstOrNull { it is HorizontalScrollView } ?: return
    var left = 0
    var view: View? = child
    while (view != null && view !== scrollView) {
        left += view.left
        view = view.parent as? View
    }
    scrollView.scrollTo(left, 0)
}
