package com.bralevo.unified.utils.extentions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.annotation.DimenRes
import com.bralevo.middle.model.config.lobby.style.BackgroundStyle
import com.bralevo.middle.model.config.lobby.style.ButtonStyle
import com.bralevo.middle.model.config.lobby.style.GradientStyle
import com.bralevo.middle.model.config.lobby.style.MarginsStyle
import com.bralevo.unified.utils.darkenColor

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
    setViewBackground(runCatching { Color.parseColor(color.trim()) }.getOrNull() ?: return)
}

/** A color background that takes the pressed color when pressed and the disabled one when disabled. */
fun View.setViewBackground(color: Int, pressedColor: Int = color, disabledColor: Int = color) {
    // Shapes rather than plain colors, so that setViewBorderColor can draw a border on them.
    fun fill(fillColor: Int) = GradientDrawable().apply { setColor(fillColor) }
    background = if (pressedColor == color && disabledColor == color) {
        fill(color)
    } else {
        StateListDrawable().apply {
            addState(disabledState, fill(disabledColor))
            addState(pressedState, fill(pressedColor))
            addState(normalState, fill(color))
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

/** The style's background (see createButtonBackgroundDrawable) with its rounded corners, its gradient horizontal when asked. */
fun createGradientDrawable(context: Context, style: BackgroundStyle, horizontalGradient: Boolean): Drawable =
    createButtonBackgroundDrawable(context, style, style.isRoundLeftTop == true, style.isRoundRightTop == true,
        style.isRoundRightBottom == true, style.isRoundLeftBottom == true, horizontalGradient)

/** The shade of this color that a pressed control takes. */
fun Int.createDarkerColor(): Int = darkenColor(PRESSED_DARKENING)

private const val PRESSED_DARKENING = 0.2F

fun View.setDrawable(drawable: Drawable) {
    background = drawable
}

fun View.setTransparentBackground() {
    setBackgroundColor(Color.TRANSPARENT)
}

/**
 * Draws a border of the color on the drawable: on a shape, or on each shape of a state list, the
 * pressed ones in pressedColor when given. The style's border size (dp), when set, replaces
 * strokeWidth (px). Other drawables and a null color are left as they are.
 */
fun setViewBorderColor(drawable: Drawable?, context: Context, strokeWidth: Int, color: String?,
                       pressedColor: String? = null, style: BackgroundStyle? = null) {
    color ?: return
    val width = style?.borderSize?.takeIf { it > 0 }?.let(context::dpToPx) ?: strokeWidth
    when (drawable) {
        is GradientDrawable -> drawable.setStroke(width, parseColor(color))
        is StateListDrawable -> for (index in 0 until drawable.stateCount) {
            val pressed = android.R.attr.state_pressed in drawable.getStateSet(index)
            (drawable.getStateDrawable(index) as? GradientDrawable)
                ?.setStroke(width, parseColor(if (pressed) pressedColor ?: color else color))
        }
    }
}

/** The spinner's field, and the list it opens, in the background style; the button style's color fills the list. */
fun Spinner.applySpinnerStyle(style: ButtonStyle, backStyle: BackgroundStyle) {
    applyBackground(backStyle)
    style.backgroundColor?.let { setPopupBackgroundDrawable(GradientDrawable().apply { setColor(parseColor(it)) }) }
}

/** The style's margins (dp) on the view; unset sides keep theirs, as does a view not yet laid out in a parent. */
fun View.applyViewMargins(style: MarginsStyle) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        style.marginLeft?.let(context::dpToPx) ?: params.leftMargin,
        style.marginTop?.let(context::dpToPx) ?: params.topMargin,
        style.marginRight?.let(context::dpToPx) ?: params.rightMargin,
        style.marginBottom?.let(context::dpToPx) ?: params.bottomMargin,
    )
    layoutParams = params
}

/** The padding (px) of the games list, its style's top padding; 0 without one. */
fun getRecyclerPadding(context: Context, style: MarginsStyle?): Int =
    style?.paddingTop?.let(context::dpToPx) ?: 0

/**
 * Rounds the corners asked for, by the radius dimension, on a shape drawable; other drawables
 * are left as they are.
 */
fun setCorners(context: Context, drawable: Drawable?, leftTop: Boolean, rightTop: Boolean, rightBottom: Boolean,
               leftBottom: Boolean, @DimenRes radius: Int) {
    val shape = drawable as? GradientDrawable ?: return
    val r = context.resources.getDimension(radius)
    fun corner(round: Boolean) = if (round) r else 0f
    shape.cornerRadii = floatArrayOf(corner(leftTop), corner(leftTop), corner(rightTop), corner(rightTop),
        corner(rightBottom), corner(rightBottom), corner(leftBottom), corner(leftBottom))
}
