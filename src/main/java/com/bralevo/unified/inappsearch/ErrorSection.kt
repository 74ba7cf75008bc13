/*
 * Shows one row of styled text for an error message. The row wraps its content when the title is
 * present and collapses to zero height when the title is null. setData replaces the title and
 * triggers a rebind, which hands it to the holder.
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
import com.bralevo.unified.utils.extentions.applyTextFieldStyle

open class ErrorSection(
    context: Context, private var title: String?,
    private val style: Style?
) : SingleRowSection<ErrorSection.ViewHolder>(context) {

    fun setData(title: String?) {
        this.title = title
        // A rebind is needed because the title is only read in bindViewHolder.
        notifyDataSetChanged()
    }

    override fun bindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(title)
    }

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val layout = inflater.inflate(R.layout.error_text, parent, false)
        return ViewHolder(layout)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        internal val title: TextView ;

        init {
            // The inflated layout root must itself be a TextView, or this cast throws.
            title = itemView as TextView
            title.applyTextFieldStyle(style, style)
        }

        override fun bind(position: Int) {}

        fun bind(title: String?) {
            val hasError = title != null // has error
            val lp = itemView.layoutParams
            // A null title sets the row to 0 px. An empty string still counts as an error and
            // wraps its content.
            lp.height = if (hasError) DEFAULT_ERROR_HEIGHT else NO_ERROR_HEIGHT
            itemView.layoutParams = lp
            itemView.tag = if (hasError) ERROR_TAG else null
            this.title.text = title
        }
    }

    companion object {
        const val DEFAULT_ERROR_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT
        const val ERROR_TAG = "ERROR_TAG"
        const val NO_ERROR_HEIGHT = 0
    }
}
