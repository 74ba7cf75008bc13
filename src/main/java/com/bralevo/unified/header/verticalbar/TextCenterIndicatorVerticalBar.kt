package com.bralevo.unified.header.verticalbar

import android.content.Context
import com.bralevo.unified.commons.localization.I18N

/**
 * The vertical tab bar's menu items as text tabs, like buttons, with the indicator behind the selected one.
 */
class TextCenterIndicatorVerticalBar(context: Context) : BaseVerticalBar(context) {
    init {
        tabMode = MODE_SCROLLABLE
        setSelectedTabIndicatorGravity(INDICATOR_GRAVITY_CENTER)
        tabLayoutStyle.forEach { addTab(newTab().setText(I18N.get(it.name)).setContentDescription(it.id), false) }
        init()
    }
}
