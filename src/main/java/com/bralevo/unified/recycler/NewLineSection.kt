package com.bralevo.unified.recycler

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * An empty row the width of the whole list, so the sections after it start on a row of their own.
 */
class NewLineSection(context: Context?) : SingleRowSection<NewLineSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(View(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    })

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bind(position: Int) {
        }
    }
}
