package com.bralevo.unified.view.cycledviewpager

import android.content.Context
import androidx.viewpager.widget.ViewPager

/** Builds a cycled pager on its first page, telling [OnUserInteractionCallback] when the user drags it. */
class CycledViewPagerFactory {

    interface OnUserInteractionCallback {
        fun onStartInteraction()
        fun onEndInteraction()
    }

    fun viewPager(context: Context, pageAdapter: PageAdapter, callback: OnUserInteractionCallback): CycledViewPager =
        CycledViewPager(context).apply {
            adapter = CycledViewPagerAdapter(pageAdapter)
            setCurrentItem(CycledViewPagerAdapter.FIRST_PAGE_POSITION, false)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                private var dragging = false

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && !dragging) {
                        dragging = true
                        callback.onStartInteraction()
                    } else if (state == ViewPager.SCROLL_STATE_IDLE && dragging) {
                        dragging = false
                        callback.onEndInteraction()
                    }
                }
            })
        }
}
