/*
 * Shows one header row whose text is fixed at construction. The holder styles the title view once
 * when it is created, and bindViewHolder sets the text on each bind.
 */
package com.bralevo.unified.inappsearch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyStyle

open class HeaderSection(
    context: Context, private val title: String,
    private val style: Style?
) :  SingleRowSection<HeaderSection.ViewHolder>(context) {
    override fun bindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.title.text = title
    }

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val layout = inflater.inflate(R.layout.view_header_section, parent, false)
        return ViewHolder(layout)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The layout must contain a view with id title, or assigning the null lookup to this
         * non-null property throws.
         */
        internal var title : TextView = itemView.findViewById(R.id.title)

        init {
            title.applyStyle(style)
        }

        /**
         * Empty on purpose: the section sets the text itself.
         */
        override fun bind(position: Int) {}
    }
}
