package com.bralevo.unified.main.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.main.OnSearchListener
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The search field of the main screen: a tap opens the search screen.
 */
class SearchSection(
    context: Context?,
    private val onSearchListener: OnSearchListener,
    private val style: Style
) : SingleRowSection<SearchSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_search_section, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val hint: TextView = itemView.findViewById(R.id.search_hint)

        init {
            itemView.applyBasicStyle(style)
            hint.applyBasicStyle(style.getContentStyle(SEARCH_FIELD_STYLE))
            hint.text = I18N.get(style.getContentStyle(SEARCH_FIELD_STYLE)?.text ?: SEARCH_HINT)
            itemView.setOnClickListener { onSearchListener.onSearch(null) }
        }

        override fun bind(position: Int) {
        }
    }

    companion object {
        private const val SEARCH_FIELD_STYLE = "label:search_field"
        private const val SEARCH_HINT = "LOBBY_SEARCH_HINT"
    }
}
