package com.bralevo.unified.view.cycledviewpager

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A pager whose pages go round (see [CycledViewPagerAdapter]): scrolling onto a page's copy at
 * either end moves to the page itself once the scroll settles. It reports each page shown, by
 * its place in the list, and the touches that start and end on it.
 */
class CycledViewPager(context: Context) : ViewPager(context) {

    interface OnPageChangeListener {
        fun onPageChanged(newPage: Int)
    }

    interface OnTouchListener {
        fun onTouchDown()
        fun onTouchUp()
        fun onTouchCancel()
    }

    private var pageChangeListener: OnPageChangeListener? = null
    private var touchListener: OnTouchListener? = null
    private var untouchable = false
    private var lastReported: Int? = null
    private var scrollState = SCROLL_STATE_IDLE

    private val cycledAdapter: CycledViewPagerAdapter?
        get() = adapter as? CycledViewPagerAdapter

    /** The number of pages, their copies aside. */
    val pagesCount: Int
        get() = cycledAdapter?.pagesCount ?: 0

    /** The place in the list of the page shown; null without pages. */
    val realCurrentItem: Int?
        get() = cycledAdapter?.takeIf { it.pagesCount > 0 }?.realPosition(currentItem)

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                reportPage()
            }

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                if (state != SCROLL_STATE_IDLE) return
                untouchable = false
                offCopy()
            }
        })
    }

    /** Moves from a page's copy at either end to the page itself, at once; the place it moved to. */
    private fun offCopy(): Int {
        val count = pagesCount
        val page = when {
            count <= 1 -> return currentItem
            currentItem == 0 -> count
            currentItem == count + 1 -> CycledViewPagerAdapter.FIRST_PAGE_POSITION
            else -> return currentItem
        }
        super.setCurrentItem(page, false)
        return page
    }

    /** A move asked for while a copy shows (its scroll not yet settled) starts from the page itself. */
    override fun setCurrentItem(item: Int) {
        val from = currentItem
        super.setCurrentItem(offCopy() + item - from)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val from = currentItem
        val start = if (scrollState == SCROLL_STATE_IDLE) from else offCopy()
        super.setCurrentItem(start + item - from, smoothScroll)
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        pageChangeListener = listener
    }

    fun setTouchListener(listener: OnTouchListener) {
        touchListener = listener
    }

    /** While untouchable (an automatic scroll), touches are ignored until the scroll settles. */
    fun setUntouchable(untouchable: Boolean) {
        this.untouchable = untouchable
    }

    private fun reportPage() {
        val page = realCurrentItem ?: return
        // The copy at an end and the page it stands for are one page: reported once.
        if (page != lastReported) {
            lastReported = page
            pageChangeListener?.onPageChanged(page)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = !untouchable && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = !untouchable && super.onTouchEvent(event)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.onTouchDown()
            MotionEvent.ACTION_UP -> touchListener?.onTouchUp()
            MotionEvent.ACTION_CANCEL -> touchListener?.onTouchCancel()
        }
        return super.dispatchTouchEvent(event)
    }
}
