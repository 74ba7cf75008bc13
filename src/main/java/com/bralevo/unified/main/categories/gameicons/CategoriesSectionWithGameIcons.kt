package com.bralevo.unified.main.categories.gameicons

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.recycler.ArraySection
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * Category tiles in a grid, each [spanSize] spans wide, showing the category's name over the icon of its first game;
 * a tile opens its category.
 */
class CategoriesSectionWithGameIcons(
    context: Context?,
    records: MutableList<CategoryRecord>,
    spanSize: Int,
    private val style: Style,
    private val listener: OnCategoryClickListener,
    private val isLoggedIn: Boolean
) : ArraySection<CategoryRecord, CategoriesSectionWithGameIcons.ViewHolder>(context, records) {

    init {
        this.spanSize = spanSize
    }

    override fun createViewHolder(parent: ViewGroup) =
        ViewHolder(inflater.inflate(R.layout.view_category_game_icon_item, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bind(position: Int) {
            itemView.bindCategoryRecord(items[position], style, isLoggedIn, listener)
        }
    }
}

/** Shows [record] in a category tile (view_category_game_icon_item); a tap opens its category. */
internal fun View.bindCategoryRecord(record: CategoryRecord, style: Style?, isLoggedIn: Boolean, listener: OnCategoryClickListener?) {
    applyBasicStyle(style?.getContentStyle("tile_category:category_tile") ?: style)
    findViewById<TextView>(R.id.category_title).text = record.category.name
    val icon = findViewById<ImageView>(R.id.category_icon)
    record.game?.let {
        GlideImageProvider.ImageLoaderBuilder.forView(icon).path(it.getImageIcon("10x10", true, false, isLoggedIn)).build()
    } ?: icon.setImageDrawable(null)
    setOnClickListener { listener?.onCategoryClicked(record.category) }
}
