package com.bralevo.unified.view.cycledviewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages that go round: with more than one page, a copy of the last page stands before the first
 * and a copy of the first after the last, so the pager can scroll past either end; a single page
 * stands alone.
 */
class CycledViewPagerAdapter(private val pageAdapter: PageAdapter) : PagerAdapter() {

    /** The page views shown now. */
    val items = mutableListOf<View>()

    val pagesCount: Int
        get() = pageAdapter.count

    override fun getCount(): Int = if (pagesCount > 1) pagesCount + 2 else pagesCount

    /** The page a pager position shows: position 0 is the last page, pagesCount + 1 the first. */
    fun realPosition(position: Int): Int = if (pagesCount > 1) (position - 1 + pagesCount) % pagesCount else 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        pageAdapter.getView(realPosition(position), container).also {
            container.addView(it)
            items += it
        }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        items -= item
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    /** Every page is built anew when the list changes. */
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    companion object {
        /** The pager position of the first page. */
        const val FIRST_PAGE_POSITION = 1
    }
}
