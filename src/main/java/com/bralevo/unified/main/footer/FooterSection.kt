package com.bralevo.unified.main.footer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bralevo.unified.R
import com.bralevo.unified.footer.FooterBarLayout
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection

/**
 * The footer at the end of a list, shown while [isFooterAllowed] says so, with [extraBottomSpace] pixels below it
 * (the height of a filters bar that covers the list's end).
 */
class FooterSection(
    context: Context?,
    private val extraBottomSpace: Int = 0,
    private val isFooterAllowed: () -> Boolean
) : SingleRowSection<FooterSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_footer_section, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val footer: FooterBarLayout = itemView.findViewById(R.id.footer)

        override fun bind(position: Int) {
            footer.setVisibleOnCurrentScreen(isFooterAllowed())
            itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, extraBottomSpace)
        }
    }
}
