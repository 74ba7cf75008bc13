package com.bralevo.unified.main.openedcategory.fixedcolumns

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The category's own tile at the start of an opened category's row of games; a tap opens the category.
 */
class CategorySection(
    context: Context?,
    private val category: Category,
    private val style: Style,
    private val listener: OnCategoryClickListener
) : SingleRowSection<CategorySection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_category_title_item, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.category_title)

        init {
            itemView.applyBasicStyle(style)
        }

        override fun bind(position: Int) {
            title.text = category.name
            itemView.setOnClickListener { listener.onCategoryClicked(category) }
        }
    }
}
