/*
 * Contract for fragments that show pages in a ViewPager2 driven by a TabLayout. setupViewPager
 * builds the pages from createSubFragments, whose keys are tab titles and whose values are page
 * fragments. It attaches the tabs and restores the tab index that saveSelectedTab stored under
 * SELECTED_TAB. It then styles the tab bar, or uses the single key as the header title.
 * scrollContentUp forwards a scroll-to-top request to whichever page is showing.
 */
package com.bralevo.unified.tabs

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.games.GamesWithExplanationContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.view.tab.ScrollableUp
import com.bralevo.unified.view.tab.ViewPagerAdapter

interface TabsFragment {

    companion object {
        const val SELECTED_TAB = "SELECTED_TAB"
        const val STYLE_CONTAINER_TAB_LAYOUT = "label:container_tab_layout"
        const val STYLE_VIEW_INDICATOR = "view:indicator"
    }

    val tabLayout: TabLayout
    val viewPager: ViewPager2

    suspend fun HeaderFragment<*, *>.setupViewPager(
        pageConfig: Style,
        savedInstanceState: Bundle?,
        saveTabState: Boolean = false
    ) {
        // Bundle.getInt returns 0 for a missing key, so a non-null bundle without SELECTED_TAB
        // selects the first tab.
        val selectedTab = savedInstanceState?.getInt(SELECTED_TAB)

        // With saving disabled, ViewPager2 does not restore its own position, leaving SELECTED_TAB
        // as the only restored selection.
        viewPager.isSaveEnabled = saveTabState
        val subFragments = createSubFragments(pageConfig)
        viewPager.adapter = ViewPagerAdapter(this, subFragments.values.toList())

        // The mediator creates one tab per adapter item, so selection must come after attach;
        // titles are not set here but by applyStyle from the map keys.
        TabLayoutMediator(tabLayout, viewPager) { _, _ -> }.attach()

        // A stored -1 (no tab selected) or an out-of-range index makes getTabAt return null, so
        // nothing is selected.
        selectedTab?.let { tabLayout.getTabAt(it) }?.select()

        val tabsCount = subFragments.size
        // Example: one entry hides the tab bar and makes its key the header title; an empty map
        // also hides it and sets the title to null.
        tabLayout.isVisible = tabsCount > 1
        if (tabsCount > 1) {
            tabLayout.applyStyle(
                pageConfig.getContentStyle(STYLE_CONTAINER_TAB_LAYOUT),
                pageConfig.getContentStyle(STYLE_VIEW_INDICATOR),
                subFragments.keys.toList()
            )
        } else {
            headerView.title = subFragments.keys.firstOrNull()
        }

        if (isStickySubHeader) {
            clearScrollFlags(tabLayout)
        }
    }

    suspend fun createSubFragments(pageConfig: Style): Map<String, Fragment>

    fun saveSelectedTab(outState: Bundle) {
        // selectedTabPosition is -1 when no tab is selected, and that value is stored as is.
        outState.putInt(SELECTED_TAB, tabLayout.selectedTabPosition)
    }

    fun Fragment.scrollContentUp() {
        // ViewPager2 tags its page fragments as "f" + position
        val tabFragment =
            childFragmentManager.findFragmentByTag("f${viewPager.currentItem}")
        // A ScrollableUp page takes precedence; otherwise a games view scrolls its content, and
        // any other page is left unchanged.
        if (tabFragment != null) {
            if (tabFragment is ScrollableUp) tabFragment.scrollUp()
            else (tabFragment as? GamesWithExplanationContract.View)?.scrollContentUp()
        }
    }

}
