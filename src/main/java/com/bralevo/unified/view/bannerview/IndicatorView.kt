package com.bralevo.unified.view.bannerview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.utils.extentions.parseColor

/**
 * A banner carousel's page dots: one per banner, the shown one in the style's selected color
 * (button_selected_color), the others in its background color.
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var style: Style? = null

    private var selected = 0

    fun setBannersCount(count: Int) {
        removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.banner_indicator_dot_size)
        repeat(count) {
            addView(View(context), LayoutParams(size, size).apply { marginStart = size / 2 })
        }
        setSelected(selected)
    }

    /** Marks the dot of the banner at [position]; a position without a dot marks none. */
    fun setSelected(position: Int) {
        selected = position
        val normal = style?.backgroundColor?.let(::parseColor) ?: Color.LTGRAY
        val chosen = style?.buttonSelectedColor?.let(::parseColor) ?: Color.WHITE
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) chosen else normal)
            }
        }
    }
}
