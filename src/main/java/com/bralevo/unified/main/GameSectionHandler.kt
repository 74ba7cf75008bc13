package com.bralevo.unified.main

import android.content.Context
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/**
 * Makes the main screen's list of games: the grid's span count and its games sections.
 */
class GameSectionHandler(private val context: Context?) {

    /** The spans of a row of the main screen's list. */
    fun getListColumnCount(): Int = context?.resources?.getInteger(R.integer.main_screen_total_span_count) ?: 1

    /** The games in a row of a games section: more on a tablet. */
    private fun getGameColumnCount(): Int {
        val context = context ?: return 1
        return context.resources.getInteger(
            if (AndroidUtils.isTablet(context)) R.integer.main_screen_games_columns_tablet else R.integer.main_screen_games_columns
        )
    }

    fun createGamesSectionWithData(
        style: Style,
        games: List<LobbyGameInfo>,
        middleLayer: IMiddleLayer,
        callback: IGameItemView.ICallback,
        filterId: String? = null
    ): GamesSection = GamesSection(context!!, middleLayer, games.toMutableList(), callback, style, "", filterId).apply {
        columns = getGameColumnCount()
    }
}
