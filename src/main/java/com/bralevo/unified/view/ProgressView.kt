package com.bralevo.unified.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.utils.extentions.parseColor

/**
 * A progress indicator drawn in its style's text color.
 */
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    fun applyStyle(style: Style?) {
        style?.textColor?.let { color ->
            ColorStateList.valueOf(parseColor(color)).let {
                indeterminateTintList = it
                progressTintList = it
            }
        }
    }
}
