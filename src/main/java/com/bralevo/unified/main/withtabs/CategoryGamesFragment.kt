package com.bralevo.unified.main.withtabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.common.GameItemCallbackWithPresenter
import com.bralevo.unified.common.PresenterWithGameItem
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.recycler.InvisibleItemLayouter
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.bralevo.unified.recycler.SectionableSpanSizeLookup
import com.bralevo.unified.ui.BaseFragment
import kotlinx.coroutines.launch

/**
 * A category's tab of the main screen with fixed category tabs: the category's games in a grid.
 */
class CategoryGamesFragment : BaseFragment<Unit, GlobalNavigator>(), PresenterWithGameItem {

    private val categoryId: String get() = requireArguments().getString(KEY_CATEGORY_ID).orEmpty()

    override val screenName: String get() = "casino_$categoryId"

    override fun createPresenter(savedInstanceState: Bundle?) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { id = R.id.games_list }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val columns = resources.getInteger(R.integer.main_screen_games_columns)
        val games = middle.gameLayer.getCategory(categoryId)?.let { middle.gameLayer.getLobbyGames(it) }.orEmpty()
        val adapter = SectionableRecyclerAdapter(InvisibleItemLayouter(), null)
        adapter.addSection(GamesSection(
            requireContext(), middle, games.toMutableList(), GameItemCallbackWithPresenter(this), Style(), screenName
        ).apply { this.columns = columns })
        (view as RecyclerView).apply {
            val manager = GridLayoutManager(context, columns)
            manager.spanSizeLookup = SectionableSpanSizeLookup(adapter, manager)
            layoutManager = manager
            this.adapter = adapter
        }
    }

    override fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
        navigator.showGameDetails(gameInfo, view, screenName)
    }

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
        lifecycleScope.launch {
            if (isFavourite) middle.gameLayer.addFavorite(gameInfo) else middle.gameLayer.removeFavorite(gameInfo)
        }
    }

    companion object {
        private const val KEY_CATEGORY_ID = "category_id"

        fun newInstance(categoryId: String) = CategoryGamesFragment().apply { arguments = bundleOf(KEY_CATEGORY_ID to categoryId) }
    }
}
