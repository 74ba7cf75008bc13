package com.bralevo.unified.main.openedcategory.fixedcolumns

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.main.gamelist.ContentManaging
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The title over the games section of the filter rule [filterId] while the category autoscroll runs: the rule's text.
 */
class CategoryTitleSection(
    context: Context,
    private val middleLayer: MiddleLayer,
    private val style: Style,
    val filterId: String?
) : SingleRowSection<CategoryTitleSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_category_title_item, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.category_title)

        init {
            itemView.applyBasicStyle(style.getContentStyle(TITLE_STYLE))
        }

        override fun bind(position: Int) {
            val rule = ContentManaging.getFilters(middleLayer)[ContentManaging.TOP_TITLE_GROUP]?.keys?.firstOrNull { it.id == filterId }
            title.text = I18N.get(rule?.text ?: filterId.orEmpty())
        }
    }

    companion object {
        private const val TITLE_STYLE = "label:category_title"
    }
}
