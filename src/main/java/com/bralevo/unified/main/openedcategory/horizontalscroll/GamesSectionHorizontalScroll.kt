package com.bralevo.unified.main.openedcategory.horizontalscroll

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.OnMoreClickListener
import com.bralevo.unified.main.openedcategory.fixedcolumns.CategoryHeaderSectionFixedColumns
import com.bralevo.unified.main.openedcategory.gametile.GameItemViewFactory
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.BaseGameItemView
import com.bralevo.unified.view.NewGameItemView

/**
 * An opened category as one row of game tiles scrolled sideways, [columns] tiles (a fraction shows part of the next)
 * across the list's width, under the category's name and a "more" button. [high] tiles are twice as tall.
 */
class GamesSectionHorizontalScroll(
    context: Context?,
    private val middleLayer: IMiddleLayer,
    private val category: Category,
    private val games: List<LobbyGameInfo>,
    private val gameItemViewFactory: GameItemViewFactory,
    private val columns: Float,
    private val headerStyle: Style,
    private val tileStyle: Style,
    private val gridId: String
) : SingleRowSection<GamesSectionHorizontalScroll.ViewHolder>(context) {

    var high: Boolean = false
    var moreButtonVisibility: Int = View.VISIBLE
    var layoutId: Int = R.layout.view_openedcategory_section_horizontal

    private var type: IGameItemView.Type = IGameItemView.Type.TILE_10x10
    private var moreClickListener: OnMoreClickListener? = null
    private var gameClickListener: IGameItemView.ICallback? = null

    fun setMoreClickListener(listener: OnMoreClickListener) {
        moreClickListener = listener
    }

    fun setGameClickListener(listener: IGameItemView.ICallback) {
        gameClickListener = listener
    }

    fun setType(type: IGameItemView.Type) {
        this.type = type
    }

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(layoutId, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.category_title)
        private val more: TextView = itemView.findViewById(R.id.more_button)
        private val list: RecyclerView = itemView.findViewById(R.id.games_list)

        init {
            itemView.applyBasicStyle(headerStyle)
            list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        }

        override fun bind(position: Int) {
            title.text = category.name
            more.text = I18N.get(headerStyle.getContentStyle(CategoryHeaderSectionFixedColumns.MORE_BUTTON_STYLE)?.text
                ?: CategoryHeaderSectionFixedColumns.MORE_TEXT)
            more.visibility = moreButtonVisibility
            more.setOnClickListener { moreClickListener?.onMoreClicked(category, games) }
            list.adapter = TilesAdapter()
        }
    }

    private inner class TilesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val tile = gameItemViewFactory.create(parent)
            // The list's own width is still 0 while it measures its first tiles; its layout manager has the width given.
            tile.layoutParams.width = ((parent as RecyclerView).layoutManager!!.width / columns).toInt()
            if (high) tile.layoutParams.height = tile.layoutParams.width * 2
            return object : RecyclerView.ViewHolder(tile) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tile = holder.itemView as BaseGameItemView
            NewGameItemView.initView(tile, type, tileStyle, middleLayer, columns, gridId)
            tile.callback = gameClickListener
            tile.update(games[position], null)
        }
    }
}
