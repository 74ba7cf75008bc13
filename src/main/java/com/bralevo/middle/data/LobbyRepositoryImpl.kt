package com.bralevo.middle.data

import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.unified.commons.model.GameInfo

/**
 * Reads the loaded configs of [repository], so each value follows a config reload.
 */
class LobbyRepositoryImpl(
    private val repository: Repository,
    private val gamesRepository: GamesRepository
) : LobbyRepository {

    override val commonStyles get() = repository.commonStyles
    override val styles get() = repository.styles
    override val content get() = repository.content
    override val gameUiConfig get() = repository.gameUiConfig
    override val licenseeSettingsConfig get() = repository.licenseeSettings
    override val menuConfig get() = repository.menuConfig
    override val regulationConfig get() = repository.regulationConfig
    override val dialogPersistentType: MutableList<String> = mutableListOf()

    /**
     * The technology's configured integration type; REDIRECT when the technology has none.
     */
    override fun getIntegrationType(gameTechnology: GameInfo.GameTechnology): GameInfo.IntegrationType =
        repository.configs.gameContent.gameTechnologiesSettings[gameTechnology.value]?.setting?.integrationType
            ?: GameInfo.IntegrationType.REDIRECT

    override fun getLobbyGame(gameId: String) = gamesRepository.getLobbyGame(gameId)
}
