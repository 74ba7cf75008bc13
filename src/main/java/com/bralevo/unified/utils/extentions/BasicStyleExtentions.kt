package com.bralevo.unified.utils.extentions

import android.view.View
import com.bralevo.middle.model.config.lobby.style.Style

/**
 * The style's look on a view: hidden when the style is, else its background and its paddings
 * (dp); paddingBottom, when given, replaces the bottom padding in pixels. A null style changes
 * nothing.
 */
fun View.applyBasicStyle(style: Style?, paddingBottom: Int? = null) {
    style ?: return
    if (style.isHidden) {
        visibility = View.GONE
        return
    }
    applyBackground(style)
    setPadding(
        style.paddingLeft?.let(context::dpToPx) ?: paddingLeft,
        style.paddingTop?.let(context::dpToPx) ?: paddingTop,
        style.paddingRight?.let(context::dpToPx) ?: paddingRight,
        paddingBottom ?: style.paddingBottom?.let(context::dpToPx) ?: this.paddingBottom,
    )
}
