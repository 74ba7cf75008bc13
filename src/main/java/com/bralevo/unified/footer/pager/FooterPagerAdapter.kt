/*
 * Builds footer pager pages on demand from a FooterPagerModel. Each page is a single-line flex row
 * of groups, and each group is a centered row of image icons with its title laid out beneath. The
 * pager calls instantiateItem to build and attach a page and gets back a ViewHolder key, which
 * isViewFromObject and destroyItem unwrap later. Icon taps go through notifyAction to the optional
 * Listener.
 */
package com.bralevo.unified.footer.pager

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.viewpager.widget.PagerAdapter

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.ImagesHandler
import com.bralevo.unified.utils.extentions.applyStyle

internal class FooterPagerAdapter(
    private val model: FooterPagerModel,
    private val groupTitleStyle: Style?,
    private val listener: Listener?,
) : PagerAdapter() {

    /**
     * Receives the Action of whichever icon was tapped; with a null listener, taps are ignored.
     */
    interface Listener {
        fun onAction(action: Action)
    }

    /**
     * Key object returned to the pager; wrapping the page view lets isViewFromObject and
     * destroyItem find the view that instantiateItem added.
     */
    private class ViewHolder(
        internal val view: View,
    )

    private fun createGroupView(context: Context, groupModel: FooterPagerModel.Group): View {
        val res = context.resources

        val group = RelativeLayout(context)
        val iconContainer = FlexboxLayout(context)
        /**
         * The generated id lets the title's BELOW rule refer to this icon row.
         */
        val iconContainerId = View.generateViewId()
        iconContainer.id = iconContainerId
        iconContainer.flexWrap = FlexWrap.NOWRAP
        iconContainer.justifyContent = JustifyContent.CENTER
        val iconWidth = res.getDimensionPixelSize(R.dimen.footer_separate_config_pager_icon_width)
        val iconHeight = res.getDimensionPixelSize(R.dimen.footer_separate_config_pager_icon_height)
        val iconSpacing = res.getDimensionPixelSize(R.dimen.footer_separate_config_page_icon_spacing)
        /**
         * An explicit iterator is used so hasNext can tell whether the current icon is the last
         * one.
         */
        val iconIterator = groupModel.iconList.iterator()
        while (iconIterator.hasNext()) {
            val icon = iconIterator.next()
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val builder = GlideImageProvider.ImageLoaderBuilder.forView(view)
            // The URL is resolved through the shared handler when one is set, then given to the
            // Glide builder with transformation turned off, so the icon loads as-is into the
            // CENTER_INSIDE view.
            val imagesHandler: ImagesHandler? = ImageHandlerContainer.instance
            val imageUrl = imagesHandler?.resolveImageUrl(view.context, icon.imageUrl)
            val pathBuilder = builder.path(imageUrl.toString())
            pathBuilder.doNotTransform = true
            pathBuilder.build()
            val lp = FlexboxLayout.LayoutParams(iconWidth, iconHeight)
            // Spacing goes only after icons that have a successor, so the row has no trailing gap
            // and its width matches the title calculation below.
            if (iconIterator.hasNext()) {
                MarginLayoutParamsCompat.setMarginEnd(lp, iconSpacing)
            }
            view.setOnClickListener {
                notifyAction(icon.action)
            }
            iconContainer.addView(view, lp)
        }

        val lp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)

        val groupMargin = res.getDimensionPixelSize(R.dimen.footer_separate_config_page_group_spacing)
        MarginLayoutParamsCompat.setMarginStart(lp, groupMargin)
        MarginLayoutParamsCompat.setMarginEnd(lp, groupMargin)
        group.addView(iconContainer, lp)


        val titleTextView = AppCompatTextView(context)
        titleTextView.gravity = Gravity.CENTER
        titleTextView.maxLines = res.getInteger(R.integer.footer_page_title_max_lines_count)
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.text = groupModel.title
        if (groupTitleStyle != null) {
            titleTextView.applyStyle(groupTitleStyle)
        }

        // The title spans the icon row plus extra space on both sides
        val iconsCount = groupModel.iconList.size
        /**
         * For example, three icons 40 px wide with 8 px spacing give 3*40 + 2*8 = 136 px, and 10
         * px of additional space makes the title 156 px wide.
         */
        val titleWidth = iconWidth * iconsCount + iconSpacing * (iconsCount - 1)
        val titleAdditionalSpace = res.getDimensionPixelSize(R.dimen.footer_separate_config_page_title_additional_space)
        val titleLayoutParams = RelativeLayout.LayoutParams(titleWidth + titleAdditionalSpace * 2, LayoutParams.WRAP_CONTENT)
        titleLayoutParams.addRule(RelativeLayout.BELOW, iconContainerId)
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        titleLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.footer_separate_config_page_title_margin_top)
        group.addView(titleTextView, titleLayoutParams)

        return group
    }

    /**
     * Lays the page's groups side by side in one line, each group filling the page height and
     * sized to its own content.
     */
    private fun createPageView(context: Context, pageModel: FooterPagerModel.Page): View {
        val res = context.resources

        val page = FlexboxLayout(context)
        val horizontalPadding = res.getDimensionPixelSize(R.dimen.footer_separate_config_page_horizontal_padding)
        page.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        page.flexWrap = FlexWrap.NOWRAP
        val centeredItemsCount = res.getInteger(R.integer.footer_page_centered_item_count)
        // Pages with at least the configured number of icons are centered; with a threshold of 4,
        // for example, three icons are start-aligned and four are centered.
        if (pageModel.iconCount >= centeredItemsCount) {
            page.justifyContent = JustifyContent.CENTER
        } else {
            page.justifyContent = JustifyContent.FLEX_START
        }
        for (group in pageModel.groupList) {
            val groupView = createGroupView(context, group)
            val lp = FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            page.addView(groupView, lp)
        }
        return page
    }

    override fun getCount(): Int = model.pageList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == (`object` as ViewHolder).view
    }

    /**
     * Builds the view for position, attaches it to the pager's container and returns the
     * ViewHolder that the pager uses as this page's key.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val pageModel = model.pageList[position]
        val pageView = createPageView(context, pageModel)
        container.addView(pageView)
        return ViewHolder(pageView)
    }

    /**
     * Detaches the page view; nothing is cached, so the page is rebuilt from the model if it is
     * instantiated again.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val h = `object` as ViewHolder
        container.removeView(h.view)
    }

    private fun notifyAction(action: Action) {
        val l = listener ?: return
        l.onAction(action)
    }

    companion object {

        private const val LOG_TAG = "FooterPagerAdapter"

    }

}
