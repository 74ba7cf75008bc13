package com.bralevo.unified.bingo

import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.bingolobby.BingoTabModel
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R

/** The bingo lobby's style ("screen_bingo_list:bingo_list" of the common styles), if configured. */
fun MiddleLayer.getBingoStyle(): Style? = repository.configs.lobbyCommon.getConfigStyle("screen_bingo_list:bingo_list")

/**
 * Shows the lobby's answer on [fragment]: the error view goes, the tabs and the selected tab's
 * rooms fill their lists, which scroll to the top and to the selected tab when asked.
 */
fun bingoGamesInfoUpdate(
    listOfGames: List<BingoGameDomain>,
    fragment: BingoLobbyFragment,
    tabs: List<BingoTabModel>,
    scrollGames: Boolean?,
    categoriesScrollIndex: Int?
) {
    val view = fragment.view ?: return
    fragment.setErrorVisibilityState(false)
    val categories = view.findViewById<RecyclerView>(R.id.categories_list)
    val games = view.findViewById<RecyclerView>(R.id.games_list)
    (categories?.adapter as? BingoCategoriesAdapter)?.updateList(tabs)
    (games?.adapter as? BingoGamesAdapter)?.updateList(listOfGames)
    if (scrollGames == true) games?.scrollToPosition(0)
    categoriesScrollIndex?.takeIf { it >= 0 }?.let { categories?.scrollToPosition(it) }
}
