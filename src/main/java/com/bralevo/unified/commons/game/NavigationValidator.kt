package com.bralevo.unified.commons.game

/**
 * What a game screen checks before it navigates; GamesLobbyInterface gives it.
 */
interface NavigationValidator {
    fun ignoreNavigation(pageType: String): Boolean
}
