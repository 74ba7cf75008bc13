/*
 * A TabLayout base whose tabs map by position onto the vertical tab bar's ordered menu styles,
 * which are read from the application's middle layer at construction. Calling init selects the tab
 * whose style id matches a fragment tag already in the host activity. It then checks each
 * selection with the host's TabSelectionNavigator, either reverting a refused selection or
 * reporting the move as right or left. lastSelectedTabPosition, updated on unselect, drives both
 * the revert and the direction.
 */
package com.bralevo.unified.header.verticalbar

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.navigation.TabSelectionNavigator

abstract class BaseVerticalBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    companion object {
        const val FIRST_ITEM_INDEX = 0
        const val INVALID_ITEM_INDEX = -1
    }

    val middleLayer: MiddleLayer = (context.applicationContext as LobbyApplication).middleLayer

    /**
     * Throws if the menu config has no vertical tab bar style; entry i is looked up for the tab at
     * position i.
     */
    val tabLayoutStyle: List<MenuItemWrapperStyle> = middleLayer.repository.menuConfig.verticalTabBarMenuStyle!!.menuContent.orderedContent

    val tabStyle: Style = middleLayer.repository.menuConfig.verticalTabBarMenuStyle!!.parentStyle!!

    private val flipAnimationEnabled = middleLayer.repository.menuConfig.verticalTabBarMenuStyle!!.flipAnimationEnabled

    var lastSelectedTabPosition = INVALID_ITEM_INDEX

    /**
     * Returns the first style index whose id equals any fragment tag in the host activity, or -1
     * if none does; the context must be a FragmentActivity.
     */
    private fun getCurrentTabPosition(): Int {
        return tabLayoutStyle.indexOfFirst { style ->
            (context as FragmentActivity).supportFragmentManager.fragments.any {
                it.tag == style.id
            }
        }
    }

    open fun init() {

        setInlineLabel(true)
        // With no match, getTabAt(-1) returns null and no tab is selected.
        getTabAt(getCurrentTabPosition())?.select()

        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {}

            override fun onTabSelected(tab: Tab?) {
                if (tab == null) {
                    return
                }
                val navigator = context as? TabSelectionNavigator
                if (navigator != null && !navigator.canBeTabSelected(tabLayoutStyle[tab.position])) {
                    // Go back to the previous tab without notifying this listener
                    removeOnTabSelectedListener(this)
                    getTabAt(lastSelectedTabPosition)?.select()
                    lastSelectedTabPosition = tab.position
                    addOnTabSelectedListener(this)
                    return
                }

                navigator?.also {
                    // Compares against the tab unselected just before: going from 1 to 3 reports
                    // right, from 3 to 1 left, and from -1 any tab counts as right.
                    if (tab.position > lastSelectedTabPosition) {
                        it.onRightTabSelected(tabLayoutStyle[tab.position], flipAnimationEnabled)
                    } else {
                        it.onLeftTabSelected(tabLayoutStyle[tab.position], flipAnimationEnabled)
                    }
                }
            }

            override fun onTabUnselected(tab: Tab?) {
                // Fires before onTabSelected for the new tab, so the handler above sees the
                // previous position.
                lastSelectedTabPosition = tab?.position ?: INVALID_ITEM_INDEX
            }

        })
    }
}
