package com.bralevo.unified.gamemanagement.manual

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.gamemanagement.manual.tiles.GameIceTile
import com.bralevo.unified.gamemanagement.manual.tiles.GameTile

/**
 * The tile a game management row takes for the style's "game_management_style" name; an unknown
 * name keeps the row's own look.
 */
object GameTileFactory {
    const val ICE = "ice"

    fun createGameTile(style: Style?, gameManagementStyle: String): GameTile? = when (gameManagementStyle) {
        ICE -> GameIceTile(style)
        else -> null
    }
}
