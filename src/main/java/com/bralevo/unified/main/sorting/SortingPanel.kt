package com.bralevo.unified.main.sorting

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The filters bar under the header: a filters button and a sort button, each labelled by its content style.
 */
class SortingPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val filtersView = TextView(context)
    val sortView = TextView(context)

    init {
        orientation = HORIZONTAL
        listOf(filtersView, sortView).forEach {
            it.gravity = Gravity.CENTER
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun applyStyles(style: Style) {
        applyBasicStyle(style)
        filtersView.text = I18N.get(style.getContentStyle("button:filter_button")?.text.orEmpty())
        sortView.text = I18N.get(style.getContentStyle("button:sort_button")?.text.orEmpty())
    }
}
