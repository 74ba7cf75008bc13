package com.bralevo.unified.main.openedcategory.fixedcolumns

import android.content.Context
import android.view.ViewGroup
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.GameItemViewFactory
import com.bralevo.unified.main.openedcategory.gametile.GameTileType
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.recycler.ArraySection
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.view.BaseGameItemView
import com.bralevo.unified.view.NewGameItemView

/**
 * A grid of game tiles, one row of the list a game; each tile takes [spanSize] spans, or the share of the row its
 * grid's columns give. [filterId] names the filter rule whose games it holds, when it holds one rule's games.
 */
open class GamesSection(
    context: Context?,
    private val middleLayer: IMiddleLayer,
    games: MutableList<LobbyGameInfo>,
    private val callback: IGameItemView.ICallback?,
    private val style: Style?,
    private val gridId: String,
    val filterId: String? = null
) : ArraySection<LobbyGameInfo, GamesSection.GameViewHolder>(context, games) {

    private var type: IGameItemView.Type = GameTileType.DEFAULT.defaultIconType

    /** The tiles in a row when the section takes no fixed span size. */
    var columns: Int = 1

    /** A copy of the games shown, for a screen that goes through them on its own. */
    fun copyDataList(): List<LobbyGameInfo> = ArrayList(items)

    fun setType(type: IGameItemView.Type) {
        this.type = type
    }

    override fun getSpanSize(position: Int, spanCount: Int): Int =
        if (spanSize > 0) spanSize.coerceAtMost(spanCount) else (spanCount / columns.coerceAtLeast(1)).coerceAtLeast(1)

    override fun createViewHolder(parent: ViewGroup): GameViewHolder =
        GameViewHolder(GameItemViewFactory.Provider.instance.getFactory(GameTileType.DEFAULT).create(parent))

    inner class GameViewHolder(val gameItemView: BaseGameItemView) : BaseViewHolder(gameItemView) {

        override fun bind(position: Int) {
            NewGameItemView.initView(gameItemView, type, style, middleLayer, columns.toFloat(), gridId)
            gameItemView.callback = callback
            gameItemView.update(items[position], null)
        }
    }
}
