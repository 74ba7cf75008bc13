package com.bralevo.unified.main.categories.type5

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.recycler.ArraySection
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The categories menu of layout 5: a list of the category names, one row each; a row opens its category.
 */
class CategoriesSectionType5(
    context: Context?,
    categories: List<Category>,
    private val listener: OnCategoryClickListener,
    private val style: Style?
) : ArraySection<Category, CategoriesSectionType5.ViewHolder>(context, categories) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_category_title_item, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.category_title)

        init {
            itemView.applyBasicStyle(style)
        }

        override fun bind(position: Int) {
            val category = items[position]
            title.text = category.name
            itemView.setOnClickListener { listener.onCategoryClicked(category) }
        }
    }
}
