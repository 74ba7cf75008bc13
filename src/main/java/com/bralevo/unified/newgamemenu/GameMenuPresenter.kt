package com.bralevo.unified.newgamemenu

import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.commons.menu.ActionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Fills the in-game menu from its model, shows it again when the player logs in or out, switches
 * the toggle items' settings and hands every other item's action to the game screen.
 */
class GameMenuPresenter(
    private val view: GameMenuContract.View,
    private val model: GameMenuModel,
    private val scope: CoroutineScope
) {
    private var userStateJob: Job? = null

    fun onViewCreated() {
        view.setMenuItemsStateProvider(model)
        view.applyMenuStyle(model.topMenuStyle, model.middleMenuStyle, model.noticeLabelStyle, model.noticeLabelBackgroundStyle)
        showItems()
        view.showFooter(model.footerStyle)
    }

    fun onStart() {
        userStateJob = scope.launch {
            // The first value is the state the menu was filled with.
            model.userStateFlow.drop(1).collect { showItems() }
        }
    }

    fun onStop() {
        userStateJob?.cancel()
    }

    fun onMenuItemClicked(item: MenuItemWrapperStyle?) {
        item ?: return
        when (item.getActionType()) {
            ActionType.Sounds -> model.switchSound()
            ActionType.LeftRightHand -> model.switchHand()
            ActionType.ServerTime -> model.switchServerTime()
            else -> item.menuItemWrapperAction?.let { model.communicator.onMenuItemClick(it, item.name) }
        }
    }

    private fun showItems() {
        view.showTopMenu(model.visibleItems(model.topMenuStyle))
        view.showMiddleMenu(model.visibleItems(model.middleMenuStyle))
        view.adjustAppearance()
    }
}
