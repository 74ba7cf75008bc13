package com.bralevo.game

import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GameInfo.GameTechnology

object GameWrapperFactory {

    val ALL: List<GameWrapper> = listOf(
        GameWrapper("html", setOf(GameTechnology.NGM_HTML, GameTechnology.GPAS_HTML), 3, true),
        GameWrapper("native", setOf(GameTechnology.NGM, GameTechnology.GPAS, GameTechnology.QSP, GameTechnology.AGS), 2, true),
        GameWrapper("web", setOf(GameTechnology.LIVE, GameTechnology.BINGO, GameTechnology.BINGO_SLOTS), 4, false),
    )

    private fun find(gameInfo: GameInfo): GameWrapper? {
        val technology = GameTechnology.values().firstOrNull { it.value.equals(gameInfo.gameTechnology, true) }
        return ALL.firstOrNull { technology in it.technologies }
    }

    fun hasGameWrapper(gameInfo: GameInfo): Boolean = find(gameInfo) != null

    /**
     * Throws for a technology no wrapper handles; check with hasGameWrapper first.
     */
    fun getGameWrapper(gameInfo: GameInfo): GameWrapper =
        find(gameInfo) ?: throw IllegalArgumentException("No game wrapper for ${gameInfo.gameTechnology}")
}
