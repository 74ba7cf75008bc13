package com.bralevo.unified.main.categories.badges.horizontal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * A row of category badges scrolled sideways; a badge opens its category.
 */
class CategoriesSectionBadgesHorizontal(
    context: Context?,
    private val categories: List<Category>,
    private val style: Style,
    private val listener: OnCategoryClickListener
) : SingleRowSection<CategoriesSectionBadgesHorizontal.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_categories_section, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val list: RecyclerView = itemView.findViewById(R.id.categories_list)

        init {
            itemView.applyBasicStyle(style)
            list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = CategoriesAdapter(categories, style.getContentStyle(ITEM_STYLE) ?: style, emptyList(), listener)
        }

        override fun bind(position: Int) {
        }
    }

    companion object {
        private const val ITEM_STYLE = "tile_category:category_tile"
    }
}
