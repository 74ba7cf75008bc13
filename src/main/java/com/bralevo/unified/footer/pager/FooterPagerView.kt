package com.bralevo.unified.footer.pager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bralevo.middle.model.config.lobby.style.Style

/**
 * The footer's pager: one page per page of the style (see [FooterPagerModel]); a group's title takes the style's
 * "label:group_title" content style.
 */
internal object FooterPagerView {

    fun newInstance(context: Context, container: ViewGroup, style: Style, listener: FooterPagerAdapter.Listener?): View =
        ViewPager(context).apply {
            id = View.generateViewId()
            adapter = FooterPagerAdapter(FooterPagerModel(style), style.getContentStyle("label:group_title"), listener)
        }
}
