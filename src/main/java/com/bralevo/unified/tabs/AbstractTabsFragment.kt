/*
 * Base for header fragments whose content is a tabbed ViewPager2: it reports screen openings to
 * statistics, adding the current page's screen name when there are several pages.
 */
package com.bralevo.unified.tabs

import com.bralevo.unified.commons.accessibility.FullAccessibilityFragment
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.ui.BaseFragment
import com.bralevo.unified.view.tab.ViewPagerAdapter

abstract class AbstractTabsFragment<P : HeaderContract.Presenter, N : HeaderContract.Navigator> : HeaderFragment<P, N>(),
    TabsFragment,
    FullAccessibilityFragment {

    override fun getInvisibleViewAccessibility(): Int = 0

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter keeps the destroyed view's adapter from staying attached to the
        // pager.
        viewPager.adapter = null
    }

    override fun onScreenOpened() {
        val adapter = viewPager.adapter as? ViewPagerAdapter
        // Nothing is reported when the pager has no adapter or it is not a ViewPagerAdapter; with
        // several pages the page at currentItem must be a BaseFragment or the cast throws.
        if (adapter != null) {
            if (adapter.fragments.size > 1) {
                val item = adapter.fragments[viewPager.currentItem]
                middle.statistics.onScreenOpened(screenName, (item as BaseFragment<*, *>).screenName)
            } else {
                middle.statistics.onScreenOpened(screenName)
            }
        }
    }

}
