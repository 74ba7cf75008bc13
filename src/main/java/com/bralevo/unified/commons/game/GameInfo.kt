package com.bralevo.unified.commons.game

import com.bralevo.unified.commons.localization.I18N

/**
 * The localized texts of games, from the loaded texts: a game's name under its id, its
 * description under "<id>_description".
 */
object GameInfo {

    fun get(): GameInfo = this

    /**
     * [name] itself when no text is loaded for it.
     */
    fun getGameName(name: String): String = I18N[name]

    fun getGameDescription(gameId: String): String? = I18N.getValueOrNull("${gameId}_description")
}
