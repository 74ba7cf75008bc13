package com.bralevo.unified.mygames

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.common.GameItemCallbackWithPresenter
import com.bralevo.unified.common.PresenterWithGameItem
import com.bralevo.unified.games.GamesWithExplanationContract
import com.bralevo.unified.games.GamesWithExplanationFragment
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.recycler.ArraySection
import kotlinx.coroutines.launch

/**
 * A tab of the "My games" screen: the favourite games, or the games ready to play.
 */
class MyGamesTabFragment : GamesWithExplanationFragment(), PresenterWithGameItem {

    private val favorites: Boolean get() = requireArguments().getBoolean(KEY_FAVORITES)

    override val configType: String get() = if (favorites) FAVORITES_STYLE else READY_STYLE

    override val title: String get() = I18N.get(if (favorites) "LOBBY_MY_GAMES_FAVORITES_TAB_TITLE" else "LOBBY_MY_GAMES_READY_TAB_TITLE")

    override val source: String get() = if (favorites) "favorites" else "ready_to_play"

    override val screenName: String get() = source

    override val deviceListColumnCount: Int get() = resources.getInteger(R.integer.main_screen_games_columns)

    override val tabletListColumnCount: Int get() = resources.getInteger(R.integer.main_screen_games_columns_tablet)

    override fun createPresenter(savedInstanceState: Bundle?): GamesWithExplanationContract.Presenter =
        MyGamesTabPresenter(this, middle, lifecycleScope, favorites)

    override fun getGamesSection(gameViewStyle: Style): ArraySection<LobbyGameInfo, GamesSection.GameViewHolder> =
        GamesSection(requireContext(), middle, mutableListOf(), GameItemCallbackWithPresenter(this), gameViewStyle, source).apply {
            columns = listColumnCount
        }

    // The pager resumes only the tab shown, so a tab lists its games while it is shown.
    override fun onResume() {
        super.onResume()
        setActive(true)
    }

    override fun onPause() {
        setActive(false)
        super.onPause()
    }

    override fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
        (activity as? GlobalNavigator)?.showGameDetails(gameInfo, view, source)
    }

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
        lifecycleScope.launch {
            if (isFavourite) middle.gameLayer.addFavorite(gameInfo) else middle.gameLayer.removeFavorite(gameInfo)
        }
    }

    companion object {
        private const val KEY_FAVORITES = "favorites"
        const val READY_STYLE = "tab_element:ready_to_play"
        const val FAVORITES_STYLE = "tab_element:favorites"

        fun newInstance(favorites: Boolean) = MyGamesTabFragment().apply { arguments = bundleOf(KEY_FAVORITES to favorites) }
    }
}
