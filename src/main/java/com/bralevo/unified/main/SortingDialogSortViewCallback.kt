package com.bralevo.unified.main

import android.view.View

/**
 * The sorting dialog's anchor when it is opened from the sort filters section: the section's sort button.
 */
class SortingDialogSortViewCallback(private val sortView: View) : Function0<View?> {
    override fun invoke(): View? = sortView
}
