package com.bralevo.unified.view.tab

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/** A tab bar that ignores a selection of a tab it no longer holds, rather than crashing. */
class SafeTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    override fun selectTab(tab: Tab?, updateIndicator: Boolean) {
        if (tab == null || tab.parent == this) super.selectTab(tab, updateIndicator)
    }
}
