package com.bralevo.unified.utils.extentions

import com.bralevo.middle.model.config.lobby.style.Style
import com.google.android.material.tabs.TabLayout

/** The tab strip in [containerStyle], its indicator in [indicatorStyle]'s colour, and [titles] on its tabs in order. */
fun TabLayout.applyStyle(containerStyle: Style?, indicatorStyle: Style?, titles: List<String>) {
    applyBasicStyle(containerStyle)
    indicatorStyle?.backgroundColor?.let { setSelectedTabIndicatorColor(parseColor(it)) }
    titles.forEachIndexed { index, title -> getTabAt(index)?.text = title }
}
