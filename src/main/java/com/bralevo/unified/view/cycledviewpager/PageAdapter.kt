package com.bralevo.unified.view.cycledviewpager

import android.view.View
import android.view.ViewGroup

/** The pages of a cycled pager, by their place in the list. */
interface PageAdapter {
    val count: Int

    fun getView(position: Int, container: ViewGroup): View
}
