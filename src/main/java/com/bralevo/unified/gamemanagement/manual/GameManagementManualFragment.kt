package com.bralevo.unified.gamemanagement.manual

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.databinding.FragmentGameManagerBaseBinding
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/**
 * The game management screen: a row a downloaded game, to select, and a button that removes the selected games.
 */
open class GameManagementManualFragment :
    HeaderFragment<GameManagementManualContract.Presenter, GameManagementManualContract.Navigator>(),
    GameManagementManualContract.View {

    class Builder : HeaderFragment.Builder<GameManagementManualFragment>() {
        override fun createFragment() = GameManagementManualFragment()
    }

    override val screenName = "game_management"

    override val configType = "screen_game_management:game_management"

    override val action = ActionType.OpenGameManagement

    private val games = mutableListOf<LobbyGameInfo>()
    private val selected = mutableSetOf<String>()
    private lateinit var list: RecyclerView

    private val rowStyle: Style
        get() = middle.lobbyRepository.styles[ROW_STYLE] ?: Style()

    override fun createPresenter(savedInstanceState: Bundle?): GameManagementManualContract.Presenter =
        GameManagementManualPresenter(this, navigator, middle, lifecycleScope)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGameManagerBaseBinding.inflate(inflater, container, false)
        val content = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        list = RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = GamesAdapter()
        }
        content.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        content.addView(Button(inflater.context).apply {
            text = I18N.get(REMOVE_TEXT)
            setOnClickListener { presenter?.removeSelectedClicked() }
        })
        binding.containerFragment.addView(content)
        return binding.root
    }

    override fun showGames(games: List<LobbyGameInfo>, selected: Set<String>) {
        this.games.clear()
        this.games.addAll(games)
        this.selected.clear()
        this.selected.addAll(selected)
        list.adapter?.notifyDataSetChanged()
    }

    private inner class GamesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(GameItemViewManager.newInstance(parent.context, parent, middle, rowStyle)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as GameItemViewManager
            val game = games[position]
            row.setCallback(object : GameItemViewManager.ICallback {
                override fun selectClicked(view: GameItemViewManager, game: LobbyGameInfo?, selected: Boolean) {
                    game?.let {
                        if (selected) this@GameManagementManualFragment.selected.add(it.id)
                        else this@GameManagementManualFragment.selected.remove(it.id)
                        presenter?.selectClicked(it, selected)
                    }
                }

                override fun onItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
                    presenter?.onGameItemClicked(gameInfo, view)
                }

                override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
                    presenter?.onFavouritesToggle(gameInfo, isFavourite)
                }
            })
            row.update(game, game.id in selected)
        }
    }

    companion object {
        private const val ROW_STYLE = "game_item_manager:game_item_manager"
        private const val REMOVE_TEXT = "LOBBY_GAME_MANAGEMENT_REMOVE_SELECTED"

        fun newInstance(withBack: Boolean): GameManagementManualFragment =
            Builder().apply { if (withBack) withBack() }.build()
    }
}
