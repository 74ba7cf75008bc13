package com.bralevo.unified.main.categories.gameicons.horizontalscroll

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.main.categories.gameicons.CategoryRecord
import com.bralevo.unified.main.categories.gameicons.bindCategoryRecord
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * Category tiles with game icons in one row scrolled sideways, [columns] of them across the list's width; a tile
 * opens its category through [categoryClickListener].
 */
class CategoriesSectionHorizontalScroll(
    context: Context?,
    private val records: List<CategoryRecord>,
    private val columns: Int,
    private val style: Style,
    private val isLoggedIn: Boolean
) : SingleRowSection<CategoriesSectionHorizontalScroll.ViewHolder>(context) {

    var categoryClickListener: OnCategoryClickListener? = null

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_categories_section, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val list: RecyclerView = itemView.findViewById(R.id.categories_list)

        init {
            itemView.applyBasicStyle(style)
            list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = records.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val tile = LayoutInflater.from(parent.context).inflate(R.layout.view_category_game_icon_item, parent, false)
                    tile.layoutParams.width = parent.width / columns.coerceAtLeast(1)
                    return object : RecyclerView.ViewHolder(tile) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    holder.itemView.bindCategoryRecord(records[position], style, isLoggedIn, categoryClickListener)
                }
            }
        }

        override fun bind(position: Int) {
        }
    }
}
