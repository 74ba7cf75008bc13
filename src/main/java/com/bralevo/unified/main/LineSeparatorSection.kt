/*
 * Renders a lobby line separator as a one-row section. It inflates view_line_separator, applies
 * the section Style to the row and the "separator:separator_image" content style to the separator
 * view.
 */
package com.bralevo.unified.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle

class LineSeparatorSection(context: Context?, private val style: Style) :
    SingleRowSection<LineSeparatorSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_line_separator, parent, false)
        return ViewHolder(view)
    }

    /**
     * Inner so the holder can read the enclosing section's style.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        internal val separator: View = itemView.findViewById(R.id.separator)

        init {
            itemView.applyBasicStyle(style)
            separator.applyBasicStyle(style.getContentStyle("separator:separator_image"))
        }

        /**
         * Left empty because all styling is applied once in init, and the row has no per-position
         * data.
         */
        override fun bind(position: Int) {

        }

    }

}
