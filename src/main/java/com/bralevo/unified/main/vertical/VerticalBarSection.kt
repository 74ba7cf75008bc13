package com.bralevo.unified.main.vertical

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bralevo.unified.R
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection

/**
 * The lobby's vertical tab bar, above the main screen's list; the bar builds its tabs from the vertical tab bar menu.
 */
class VerticalBarSection(context: Context?) : SingleRowSection<VerticalBarSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_vertical_bar_section, parent, false))

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bind(position: Int) {
        }
    }
}
