/*
 * Routes menu selections for a bottom tab bar. Selecting an item checks login, marks the tab, then
 * runs the item's action, while isMenuItemOverridden decides whether a tab switch or a dedicated
 * screen opener handles the action instead. The back-stack manager owns the per-tab fragment
 * stacks, and this class hands clearing, tab switching and fragment cleanup to it. The last opened
 * menu item id is the only state kept here, and it is carried across recreation through saveState
 * and restoreState under a fixed bundle key.
 */
package com.bralevo.unified.navigation.strategy

import android.os.Bundle

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.navigation.backstack.BottomBackStackManagerStrategy

open class BottomBarNavigationStrategy(
    middle: MiddleLayer,
    globalNavigator: GlobalNavigator,
    val backStackManagerStrategy: BottomBackStackManagerStrategy
) : NavigationStrategy(middle, globalNavigator) {

    companion object {
        /**
         * Bundle key under which lastOpenedMenuItem is written in saveState and read back in
         * restoreState.
         */
        const val LAST_OPENED_MENU_ITEM = "LAST_OPENED_MENU_ITEM"
    }

    /**
     *  ItemId of last opened menu item
     */
    var lastOpenedMenuItem: String? = null

    override fun clearBackStack(outState: Bundle?) {
        backStackManagerStrategy.clearBackStack(outState)
    }

    override fun getMenuStyle(): MenuStyle? {
        // The !! throws a NullPointerException when the tab bar style is absent, so callers such
        // as showSportsWrapper never receive null from this override.
        return middle.repository.menuConfig.tabBarMenuStyle!!
    }

    override fun isMenuItemOverridden(
        menuItemStyle: MenuItemWrapperStyle, backStackForUrl: Boolean, backStackName: String?
    ): Boolean {
        val currentTabTag = backStackManagerStrategy.findCurrentBottomTabFragmentTag()

        // A tab tag that merely contains the back stack name counts as the current tab, so
        // reselecting that tab returns true and opens nothing.
        if (backStackName != null && currentTabTag?.contains(backStackName) == true) {
            // already in this menu item, so ignoring action
            return true
        }

        // Falls back to the item's own id when no back stack name is given, and
        // switchNavigationBackStack reports whether it moved away from the current tab to that id.
        val id = backStackName ?: menuItemStyle.id
        val switchedToAnotherTab = backStackManagerStrategy.switchNavigationBackStack(
            backStackManagerStrategy.findCurrentBottomTabFragmentTag(), id
        )

        // Opened from the menu when a back stack name without spaces is given
        val fromMenu = backStackName != null && !backStackName.contains(" ")

//        Actions that should override primary bottom bar navigation
        if (switchedToAnotherTab) {
            // After a real tab switch only the bottom bar selection is updated, and none of the
            // action openers below run.
            id?.let {
                checkBottomNavigationItem(it)
            }
        } else if (lastOpenedMenuItem == backStackName && menuItemStyle.getActionType() == null) {
            // Reached when the same item is reopened without an action type; the value stays the
            // same and the method still returns true.
            lastOpenedMenuItem = backStackName
        } else when (menuItemStyle.getActionType()) {
            // Each matched action opens its screen and then falls through to return true. The
            // Home, My Games, Bingo, sports wrapper, Account and Promotions openers get
            // preventFromOpenTwice = true.
            ActionType.Home -> {
                openHome(
                    preventFromOpenTwice = true, backStackName = backStackName, fromMenu = fromMenu
                )
            }

            ActionType.OpenMyGames -> {
                openMyGames(
                    openFav = false,
                    preventFromOpenTwice = true,
                    backStackName = backStackName,
                    fromMenu = fromMenu
                )
            }

            ActionType.OpenBingoLobby -> {
                showBingoLobby(
                    preventFromOpenTwice = true, backStackName = backStackName, fromMenu = fromMenu
                )
            }

            ActionType.OpenSportsWrapper -> {
                openKambiSportsWrapper(
                    preventFromOpenTwice = true,
                    backStackName = backStackName,
                    fromMenu = fromMenu
                )
            }

            ActionType.OpenWebSportsWrapper -> {
                openSportsbookWrapper(
                    style = menuItemStyle, backStackName = backStackName, fromMenu = fromMenu
                )
            }

            ActionType.OpenAccount -> {
                showMyAccount(
                    style = menuItemStyle,
                    preventFromOpenTwice = true,
                    backStackName = backStackName,
                    fromMenu = fromMenu
                )
            }

            ActionType.OpenPromotions -> {
                openPromotion(
                    style = menuItemStyle,
                    preventFromOpenTwice = true,
                    backStackName = backStackName,
                    fromMenu = fromMenu
                )
            }

            ActionType.OpenMore -> {
                showMenuFragment(
                    style = menuItemStyle, backStackName = backStackName, fromMenu = fromMenu
                )
            }

            ActionType.OpenGameManagement -> {
                showGameManagementScreen(
                    fromPlay = false, backStackName = backStackName, fromMenu = fromMenu
                )
            }

            ActionType.OpenUrl -> {
                showExternalPage(
                    style = menuItemStyle,
                    backStackName = backStackName,
                    switchingToExistingItem = false,
                    fromMenu = fromMenu
                )
            }

            else -> {
                // A null or unlisted action type reports false, so the item is not treated as
                // handled here.
                return false
            }
        }
        return true
    }

    override fun onMenuItemOpen(menuItemStyle: MenuItemWrapperStyle) {
        // Only cleans up fragments through the back-stack manager; the style argument is not read.
        backStackManagerStrategy.removeUnwantedFragments()
    }

    override fun onMenuItemSelected(menuItemStyle: MenuItemWrapperStyle, backStackName: String?) {
        performMenuItemAction(menuItemStyle, backStackName = backStackName)
    }

    override fun restoreState(savedState: Bundle) {
        // getString gives null when the key was never saved, which leaves no last opened item.
        lastOpenedMenuItem = savedState.getString(LAST_OPENED_MENU_ITEM)
    }

    override fun saveState(outState: Bundle) {
        outState.putString(LAST_OPENED_MENU_ITEM, lastOpenedMenuItem)
    }

    override fun selectMenuItem(menuItemStyle: MenuItemWrapperStyle?): Boolean {
        // A missing style or a style without an id cannot be selected.
        if (menuItemStyle?.id == null) {
            return false
        }
        if (middle.userService.isLoginRequiredFor(menuItemStyle)) {
            // Defers the item's action until after login and reports false, so no tab is checked
            // yet.
            showLogin(makeAfterLoginAction(menuItemStyle))
            return false
        }
        // The action runs only when the bottom bar accepted the id, and that same result is
        // returned.
        val success = checkBottomNavigationItem(menuItemStyle.id!!)
        if (success) {
            performMenuItemAction(menuItemStyle)
        }

        return success
    }

    override fun showCasino() {
        selectHomeMenuItem()
    }

    override fun showSportsWrapper() {
        val bottomStyle = getMenuStyle() ?: return
        // Takes the first menu entry whose action is OpenSportsWrapper. If there is none, or it
        // has no id, nothing is selected.
        val sportsStyle = bottomStyle.menuContent?.orderedContent?.find {
            it.action?.actionType == ActionType.OpenSportsWrapper
        }
        if (sportsStyle?.id != null) {
            selectBottomNavigationItem(sportsStyle.id!!)
        }
    }
}
