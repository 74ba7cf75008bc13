package com.bralevo.unified.navigation

import com.bralevo.middle.model.menu.MenuItemWrapperStyle

/**
 * Handles left and right tab selection; canBeTabSelected reports whether an item can be opened at
 * all.
 */
interface TabSelectionNavigator {

    /**
     * Navigate the left tab
     *
     * @param tabMenuItemWrapperStyle - menu item to navigate for
     * @param flipAnimationEnabled - whether the flip animation is enabled
     */
    fun onLeftTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean)

    /**
     * Navigate the right tab
     *
     * @param tabMenuItemWrapperStyle - menu item to navigate for
     * @param flipAnimationEnabled - whether the flip animation is enabled
     */
    fun onRightTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean)

    /**
     * Determines whether this [tabMenuItemWrapperStyle] can be initiated and navigated after clicking on it
     *
     * @param tabMenuItemWrapperStyle that should be checked and navigated after
     * @return whether could navigate or not
     */
    fun canBeTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle): Boolean


}
