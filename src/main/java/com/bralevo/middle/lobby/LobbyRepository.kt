package com.bralevo.middle.lobby

import com.bralevo.middle.model.config.GameUiConfig
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.LobbyContent
import com.bralevo.middle.model.config.lobby.LobbyStyles
import com.bralevo.middle.model.menu.MenuConfig
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LicenseeSettings
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.RegulationConfig

/**
 * What the lobby screens read of the loaded configs: styles, layout content, menu, game UI,
 * licensee and regulation settings, and the lobby games.
 */
interface LobbyRepository {
    val commonStyles: LobbyCommonStyles
    val styles: LobbyStyles
    val content: LobbyContent
    val gameUiConfig: GameUiConfig
    val licenseeSettingsConfig: LicenseeSettings
    val menuConfig: MenuConfig
    val regulationConfig: RegulationConfig

    /**
     * Types of dialogs that stay open.
     */
    val dialogPersistentType: MutableList<String>

    fun getIntegrationType(gameTechnology: GameInfo.GameTechnology): GameInfo.IntegrationType

    fun getLobbyGame(gameId: String): LobbyGameInfo?
}
