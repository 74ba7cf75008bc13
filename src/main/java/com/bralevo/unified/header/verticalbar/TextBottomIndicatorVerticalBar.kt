package com.bralevo.unified.header.verticalbar

import android.content.Context
import com.bralevo.unified.commons.localization.I18N

/**
 * The vertical tab bar's menu items as text tabs with the indicator under the selected one.
 */
class TextBottomIndicatorVerticalBar(context: Context) : BaseVerticalBar(context) {
    init {
        tabMode = MODE_SCROLLABLE
        setSelectedTabIndicatorGravity(INDICATOR_GRAVITY_BOTTOM)
        tabLayoutStyle.forEach { addTab(newTab().setText(I18N.get(it.name)).setContentDescription(it.id), false) }
        init()
    }
}
