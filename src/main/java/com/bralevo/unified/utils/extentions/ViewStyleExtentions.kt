package com.bralevo.unified.utils.extentions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import com.bralevo.middle.model.config.lobby.style.BackgroundStyle
import com.bralevo.middle.model.config.lobby.style.GradientStyle

val normalState = intArrayOf()
val pressedState = intArrayOf(android.R.attr.state_pressed)
val selectedState = intArrayOf(android.R.attr.state_selected)
val activatedState = intArrayOf(android.R.attr.state_activated)
val disabledState = intArrayOf(-android.R.attr.state_enabled)

/** A configured color: "#RRGGBB", "#AARRGGBB" or a color name; null, empty or unreadable is transparent. */
fun parseColor(color: String?): Int =
    runCatching { Color.parseColor(color!!.trim()) }.getOrDefault(Color.TRANSPARENT)

internal fun Context.dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

/** The style's background; a style with no color, gradient or border leaves the view's own. */
fun View.applyBackground(style: BackgroundStyle?) {
    if (style == null || (style.backgroundColor == null && style.gradientStyle == null && style.borderColor == null)) {
        return
    }
    background = createButtonBackgroundDrawable(context, style, style.isRoundLeftTop == true,
        style.isRoundRightTop == true, style.isRoundRightBottom == true, style.isRoundLeftBottom == true)
}

/** A color background; null or unreadable leaves the view's own. */
fun View.setViewBackground(color: String?) {
    if (color.isNullOrBlank()) return
    setViewBackground(parseColor(color))
}

/** A color background that takes the pressed color when pressed and the disabled one when disabled. */
fun View.setViewBackground(color: Int, pressedColor: Int = color, disabledColor: Int = color) {
    background = if (pressedColor == color && disabledColor == color) {
        ColorDrawable(color)
    } else {
        StateListDrawable().apply {
            addState(disabledState, ColorDrawable(disabledColor))
            addState(pressedState, ColorDrawable(pressedColor))
            addState(normalState, ColorDrawable(color))
        }
    }
}

/** The style's corner radius in pixels; without one, the common radius. */
fun getCornerRadius(context: Context, style: BackgroundStyle): Float =
    style.cornerRadius?.let { context.dpToPx(it).toFloat() }
        ?: context.resources.getDimension(com.bralevo.unified.R.dimen.common_corner_radius)

/**
 * A button background from the style: fill (color or gradient, horizontal when asked) per state
 * (disabled, pressed, selected, normal), the border, and the corners asked for rounded.
 */
fun createButtonBackgroundDrawable(
    context: Context,
    style: BackgroundStyle,
    roundLeftTop: Boolean,
    roundRightTop: Boolean,
    roundRightBottom: Boolean,
    roundLeftBottom: Boolean,
    horizontalGradient: Boolean = false,
): Drawable {
    val radius = getCornerRadius(context, style)
    val radii = listOf(roundLeftTop, roundRightTop, roundRightBottom, roundLeftBottom)
        .flatMap { rounded -> List(2) { if (rounded) radius else 0F } }.toFloatArray()
    val borderWidth = context.dpToPx(style.borderSize ?: 1)
    val orientation = if (horizontalGradient) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.TOP_BOTTOM

    fun layer(color: String?, gradient: GradientStyle?, borderColor: String?): Drawable =
        (gradient?.createGradientDrawable(orientation) ?: GradientDrawable().apply { setColor(parseColor(color)) }).apply {
            cornerRadii = radii
            borderColor?.let { setStroke(borderWidth, parseColor(it)) }
        }

    val normal = layer(style.backgroundColor, style.gradientStyle, style.borderColor)
    val states = listOfNotNull(
        style.buttonColorDisabled?.let { disabledState to layer(it, null, style.borderColor) },
        style.backgroundPressedColor?.let { pressedState to layer(it, null, style.buttonBorderPressedColor ?: style.borderColor) },
        if (style.buttonSelectedColor != null || style.gradientStyleSelected != null) {
            selectedState to layer(style.buttonSelectedColor, style.gradientStyleSelected, style.borderColor)
        } else null,
    )
    if (states.isEmpty()) return normal
    return StateListDrawable().apply {
        states.forEach { (state, drawable) -> addState(state, drawable) }
        addState(normalState, normal)
    }
}
