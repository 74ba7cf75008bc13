package com.bralevo.unified.newgamemenu

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.unified.commons.menu.GameMenuCommunicator

/**
 * The in-game menu's data: its two menus from the configuration, the states its toggle and counter
 * items show, and the game screen the chosen actions go to.
 */
class GameMenuModel(
    private val middleLayer: MiddleLayer,
    val communicator: GameMenuCommunicator
) : GameMenuContract.ItemsStateProvider {

    val topMenuStyle: MenuStyle? get() = middleLayer.repository.menuConfig.gameMenuTopStyle
    val middleMenuStyle: MenuStyle? get() = middleLayer.repository.menuConfig.gameMenuMiddleStyle
    val noticeLabelStyle: Style? get() = middleLayer.lobbyRepository.gameUiConfig.menuNoticeLabelStyle
    val noticeLabelBackgroundStyle: Style? get() = middleLayer.lobbyRepository.gameUiConfig.menuNoticeBackground

    /** The lobby's footer, where the licensee shows it in the game menu. */
    val footerStyle: Style?
        get() = if (middleLayer.repository.licenseeSettings.gameMenuFooterEnabled)
            middleLayer.lobbyRepository.commonStyles.getConfigStyle(LobbyCommonStyles.FOOTER_STYLE) else null

    val userStateFlow get() = middleLayer.userService.userStateFlow

    /** A menu's items, those that ask for a login only while the player is logged in. */
    fun visibleItems(menu: MenuStyle?): List<MenuItemWrapperStyle> {
        val isLoggedIn = middleLayer.userService.userState.isLoggedIn
        return menu?.menuContent?.orderedContent.orEmpty().filter { isLoggedIn || !it.isRequireLogin }
    }

    /** No service of the app serves leaderboards, free spins or golden chips to count. */
    override val leaderboardsAvailable: List<Any> = emptyList()
    override val freeSpinsCount: Int = 0
    override val goldenChipsCount: Int = 0

    override val isSoundEnabled: Boolean get() = middleLayer.settings.isSoundEnabled
    override val isLeftHandMode: Boolean get() = middleLayer.settings.isLeftHanded
    override val isServerTimeEnabled: Boolean get() = middleLayer.settings.isServerTimeEnabled

    fun switchSound() {
        middleLayer.settings.isSoundEnabled = !isSoundEnabled
    }

    fun switchHand() {
        middleLayer.settings.isLeftHanded = !isLeftHandMode
    }

    fun switchServerTime() {
        middleLayer.settings.isServerTimeEnabled = !isServerTimeEnabled
    }
}
