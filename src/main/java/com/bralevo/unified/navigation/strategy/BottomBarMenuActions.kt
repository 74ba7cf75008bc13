package com.bralevo.unified.navigation.strategy

import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.utils.extentions.getFilteredFragments

/*
 * The bottom bar's menu actions. Each opens its screen as the first of the item's back stack
 * [backStackName] (its tag too), so the bar can save and restore the stack by that name; a screen
 * opened from the bar itself comes without the transition. With preventFromOpenTwice, a screen
 * already on top under that name is not opened again.
 */

private fun BottomBarNavigationStrategy.isOnTop(backStackName: String?): Boolean =
    backStackName != null &&
        (globalNavigator as? FragmentActivity)?.supportFragmentManager?.getFilteredFragments()?.lastOrNull()?.tag == backStackName

internal fun BottomBarNavigationStrategy.openHome(preventFromOpenTwice: Boolean, backStackName: String?, fromMenu: Boolean) {
    if (!(preventFromOpenTwice && isOnTop(backStackName))) openHome(true, backStackName, !fromMenu)
}

/** The bar opens my games on its first tab, without a back button. */
internal fun BottomBarNavigationStrategy.openMyGames(openFav: Boolean, preventFromOpenTwice: Boolean, backStackName: String?, fromMenu: Boolean) {
    if (!(preventFromOpenTwice && isOnTop(backStackName))) openMyGames(true, false, backStackName, !fromMenu)
}

internal fun BottomBarNavigationStrategy.showBingoLobby(preventFromOpenTwice: Boolean, backStackName: String?, fromMenu: Boolean) {
    if (!(preventFromOpenTwice && isOnTop(backStackName))) showBingoLobby(true, backStackName, !fromMenu)
}

internal fun BottomBarNavigationStrategy.openKambiSportsWrapper(preventFromOpenTwice: Boolean, backStackName: String?, fromMenu: Boolean) {
    if (!(preventFromOpenTwice && isOnTop(backStackName))) openKambiSportsWrapper(true, backStackName, !fromMenu)
}

internal fun BottomBarNavigationStrategy.openSportsbookWrapper(style: MenuItemWrapperStyle, backStackName: String?, fromMenu: Boolean) =
    openSportsbookWrapper(style, backStackName, !fromMenu)

internal fun BottomBarNavigationStrategy.showMyAccount(style: MenuItemWrapperStyle, preventFromOpenTwice: Boolean, backStackName: String?, fromMenu: Boolean) {
    if (!(preventFromOpenTwice && isOnTop(backStackName))) showMyAccount(style, false, backStackName, !fromMenu)
}

internal fun BottomBarNavigationStrategy.openPromotion(style: MenuItemWrapperStyle, preventFromOpenTwice: Boolean, backStackName: String?, fromMenu: Boolean) {
    if (!(preventFromOpenTwice && isOnTop(backStackName))) openPromotion(style, true, backStackName, !fromMenu)
}

internal fun BottomBarNavigationStrategy.showMenuFragment(style: MenuItemWrapperStyle, backStackName: String?, fromMenu: Boolean) =
    showMenuFragment(style, backStackName, !fromMenu)

/** From the bar the game management screen has no back button; from a game ([fromPlay]) it has one. */
internal fun BottomBarNavigationStrategy.showGameManagementScreen(fromPlay: Boolean, backStackName: String?, fromMenu: Boolean) =
    showGameManagementScreen(fromPlay, backStackName, !fromMenu)

/** A page of an item already in the bar's stacks ([switchingToExistingItem]) gets a back button. */
internal fun BottomBarNavigationStrategy.showExternalPage(
    style: MenuItemWrapperStyle,
    backStackName: String?,
    switchingToExistingItem: Boolean,
    fromMenu: Boolean
) = showExternalPage(style, backStackName, switchingToExistingItem, !fromMenu)
