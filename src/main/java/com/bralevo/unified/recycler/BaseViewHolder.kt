package com.bralevo.unified.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a [Section]; the section binds it by its position inside the section.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(position: Int)

    open fun onViewDetachedFromWindow() {
    }
}
