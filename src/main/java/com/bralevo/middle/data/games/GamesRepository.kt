package com.bralevo.middle.data.games

import com.bralevo.middle.model.config.GameContentConfig

/**
 * The games and categories of the loaded content config.
 */
interface GamesRepository {

    fun setGameContentConfig(gameContentConfig: GameContentConfig)
}
