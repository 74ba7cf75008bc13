/*
 * Adapts the bottom strategy to a vertical tab bar, where stack names may be "bottomItem tabItem"
 * pairs. Saving happens only when the stack to show maps to an item of the vertical menu, or of
 * the inner menu of the vertical tab at back-stack entry 0, and at least two entries exist. After
 * switching to a top-level vertical item, the bottom navigation view is shown for it.
 * `clearBackStack` is empty here, so saved stacks survive.
 */
package com.bralevo.unified.navigation.backstack

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.header.verticalbar.VerticalBarNavigationFragment
import com.bralevo.unified.navigation.GlobalNavigator

@SuppressLint("RestrictedApi")
class VerticalBackStackManagerStrategy(
    private val middleLayer: IMiddleLayer,
    override val supportFragmentManager: FragmentManager,
    private val globalNavigator: GlobalNavigator
) : BottomBackStackManagerStrategy(supportFragmentManager) {

    companion object {
        const val BACK_STACK_SEPARATOR = " "
    }

    override val minimalBackStackEntryCount: Int = 2

    private val menuStyle by lazy {
        // Resolved on first use; throws NullPointerException then if `verticalTabBarMenuStyle` is
        // null.
        middleLayer.repository.menuConfig.verticalTabBarMenuStyle!!
    }

    override fun clearBackStack(outState: Bundle?) {}

    /**
     * Falls back to matching the tab part of a pair; for example, with "casino slots" saved,
     * asking for "slots" returns "casino slots".
     */
    override fun findSavedBackStack(backStackToFind: String?): String =
        savedBackStackList.find { it == backStackToFind }
            ?: savedBackStackList.find { s -> s.substringAfter(BACK_STACK_SEPARATOR).let { it == backStackToFind } }
            ?: backStackToFind ?: ""

    override fun doesNotContainBackStackPendingTransaction(backStackToShow: String?): Boolean {
        return (menuStyle.getMenuItemStyleById(getMenuItemId(backStackToShow))
            ?: findCurrentVerticalTabStyle()
                ?.innerTabBarMenuStyle
                ?.getMenuItemStyleById(getMenuItemId(backStackToShow))) != null
    }

    override fun switchBackStack(backStackToHide: String, backStackToShow: String): Boolean {
        val result = super.switchBackStack(backStackToHide, backStackToShow)
        //if backStackToShow is not bottom navigation item, we don't need to show navigation item again
        menuStyle.getMenuItemStyleById(backStackToShow) ?: return result

        globalNavigator.showBottomNavigationView(backStackToShow)

        return result

    }

    /**
     * @param backStack may look like "bottomItem tabItem" or just as "bottomItem"
     */
    private fun getMenuItemId(backStack: String?): String? {
        // Examples: "casino slots" gives "slots", "casino" stays "casino", and null stays null.
        return if (backStack?.contains(BACK_STACK_SEPARATOR) == true) {
            backStack.substringAfter(BACK_STACK_SEPARATOR)
        } else backStack
    }

    private fun findCurrentVerticalTabStyle(): MenuItemWrapperStyle? {
        // Entry 0 is the oldest back-stack entry; `runCatching` turns the index exception on an
        // empty stack into null.
        val topMostEntryName: String? = runCatching {
            supportFragmentManager.getBackStackEntryAt(0).name
        }.getOrNull()
        return menuStyle.getMenuItemStyleById(topMostEntryName)
    }

    fun findCurrentOpenedVerticalTabStyle(): MenuItemWrapperStyle? {
        // Null when no `VerticalBarNavigationFragment` is attached or its tag matches no vertical
        // menu item.
        return menuStyle.getMenuItemStyleById(
            supportFragmentManager.fragments
                .filterIsInstance<VerticalBarNavigationFragment>()
                .firstOrNull()?.tag
        )
    }
}
