package com.bralevo.unified.main.openedcategory.fixedcolumns

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The header of an opened category: its name and a "more" button, shown as [moreButtonVisibility] says, that opens
 * the whole category.
 */
class CategoryHeaderSectionFixedColumns(
    context: Context?,
    private val category: Category,
    private val listener: OnCategoryClickListener,
    private val style: Style
) : SingleRowSection<CategoryHeaderSectionFixedColumns.ViewHolder>(context) {

    var moreButtonVisibility: Int = View.VISIBLE

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_category_header_section, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.category_title)
        private val more: TextView = itemView.findViewById(R.id.more_button)

        init {
            itemView.applyBasicStyle(style)
        }

        override fun bind(position: Int) {
            title.text = category.name
            more.text = I18N.get(style.getContentStyle(MORE_BUTTON_STYLE)?.text ?: MORE_TEXT)
            more.visibility = moreButtonVisibility
            more.setOnClickListener { listener.onCategoryClicked(category) }
        }
    }

    companion object {
        const val MORE_BUTTON_STYLE = "button:more_button"
        const val MORE_TEXT = "LOBBY_MORE"
    }
}
