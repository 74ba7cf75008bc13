/*
 * Extension functions that apply configured style objects to TextViews and Views: text color state
 * lists, text sizes scaled by a coefficient, typefaces, backgrounds with borders, rounded corners
 * or state images, and compound icons. The entry points (applyStyle, applyButtonStyle,
 * applyButtonFontStyle, applyTextFieldStyle) hide the view when given no style, then hand off to
 * the color, size, font and background helpers below. For backgrounds, setBorder is tried first;
 * when it reports that it drew nothing, setButtonBackgroundColor fills in a gradient, a plain
 * color or transparency. Fonts all resolve through applyFont(familyName, isBold). Two helpers
 * write back into the style they receive: applyTextFieldStyle changes backgroundColor and
 * setTextViewBgImage changes buttonImage, so the same style object looks different afterwards.
 */
package com.bralevo.unified.utils.extentions

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.annotation.DimenRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

import com.bralevo.middle.model.config.lobby.style.Alignment
import com.bralevo.middle.model.config.lobby.style.BackgroundStyle
import com.bralevo.middle.model.config.lobby.style.ButtonStyle
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.config.lobby.style.TextStyle
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.CustomMovementMethod
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Family passed to Typeface.create when a style names FONT_SYSTEM_MEDIUM. applyFont compares both
 * system names with the font name ignoring case.
 */
const val DEFAULT_SYSTEM_MEDIUM_FONT = "sans-serif-medium"
const val FONT_SYSTEM = "system"
const val FONT_SYSTEM_MEDIUM = "system-medium"
/**
 * Logger tag used when a font asset cannot be loaded.
 */
const val TAG = "TEXT_VIEW_EXT"

/**
 * Adds a state and its color only when the color string is non-empty, so null or "" adds nothing.
 * Both lists always grow together and stay the same length and order, which applyTextColor needs
 * when it turns them into a ColorStateList.
 */
fun addColorState(states: MutableList<IntArray>,
                  colors: MutableList<Int>, color: String?, state: IntArray) {
    if (TextUtils.isEmpty(color)) {
        return
    }
    states.add(state)
    colors.add(parseColor(color))
}


/**
 * Null style hides the view. The highlighted color falls back to the text color. For example,
 * textColor "#FFFFFF" with no highlighted or disabled color gives a two-entry list that is white
 * when selected and when normal. ColorStateList uses the first entry whose states match, so the
 * disabled color listed first wins over selection.
 */
@JvmOverloads
fun TextView.applyButtonFontStyle(style: ButtonStyle?, defaultTextSizeCoefficient: Float? = null) {
    if (style == null) {
        this.visibility = View.GONE
        return
    }

    var labelFontColorHighlighted: String? = null
    var labelFontColor: String? = null
    var labelFontColorDisabled: String? = null


    labelFontColorHighlighted = style.buttonFontColorHighlighted
    labelFontColor = style.textColor
    labelFontColorDisabled = style.buttonFontColorDisabled
    if (labelFontColorHighlighted == null) {
        labelFontColorHighlighted = labelFontColor
    }
    if (labelFontColorHighlighted != null && labelFontColor != null && labelFontColorDisabled != null) {
        val states = arrayOf(disabledState, selectedState, normalState)
        this.setTextColor(ColorStateList(states, intArrayOf(parseColor(labelFontColorDisabled), parseColor(labelFontColorHighlighted), parseColor(labelFontColor))))
    } else if (labelFontColorHighlighted != null && labelFontColor != null) {
        val states = arrayOf(selectedState, normalState)
        this.setTextColor(ColorStateList(states, intArrayOf(parseColor(labelFontColorHighlighted), parseColor(labelFontColor))))
    } else if (labelFontColor != null) {
        this.setTextColor(parseColor(labelFontColor))
    }

    // A negative size is skipped here, and setTextSizeStyle ignores zero. A null coefficient means
    // the resource coefficient is used.
    style.font?.textSize?.let { textSize ->
        if (textSize.toInt() >= 0) {
            this.setTextSizeStyle(textSize.toFloat(), defaultTextSizeCoefficient)
        }
    }
    // Here a missing all-caps flag counts as false.
    this.isAllCaps = style.isTextAllCaps ?: false
    this.applyFont(style)
}

/**
 * Hides the view when the style is null or marked hidden. Otherwise it applies, in order: the
 * localized accessibility strings, the minimum height, text styling (TextViews only), background
 * images and borders, the background, and finally the icon.
 */
fun View.applyButtonStyle(style: Style?,
                          defaultPressedState: Boolean = false,
                          defaultTextSizeCoefficient: Float? = null,
                          loadIconCompletable:()->Unit = {}) {

    if (style == null || style.isHidden) {
        this.visibility = View.GONE
        return
    }
    val contentDescription = style.contentDescription
    if (contentDescription != null) {
        this.contentDescription = I18N.get(contentDescription);
    }
    val roleDescription = style.roleDescription
    if (roleDescription != null) {
        this.applyRoleDescription(I18N.get(roleDescription))
    }

    if (style.height != null) {
        // The height is read in dp and converted with the screen density. For example, 48 at
        // density 2.75 gives a minimum of 132 px. toInt() runs before scaling, so any fraction of
        // a dp is dropped.
        val scale = resources.displayMetrics.density
        val height = (style.height!!.toInt() * scale).toInt()
        this.minimumHeight = height
    }
    // Other kinds of View keep their own text, since color, size and font apply only to TextViews.
    if (this is TextView) {
        this.setStyleToTextViewInButton(style, defaultTextSizeCoefficient)
    }
    setTextViewBgImage(style, style, defaultPressedState)


    this.setButtonBackground(style, defaultPressedState)
    // Icon placement is deferred until the view is measured, and loadIconCompletable is passed
    // through to the image handler.
    setTextViewIcon(style,loadIconCompletable)


}

/**
 * With no font name, applyFont falls through to choosing between the default bold and normal
 * typefaces.
 */
fun TextView.applyFont(style: TextStyle) {
    applyFont(style.font?.fontName, style.isTextBold)
}

/**
 * The item's colors take precedence over the menu's. When neither defines a background color, the
 * function returns before the label font is applied.
 */
fun View.applyMenuItemProperties(labelView: TextView?, itemStyle: Style, menuStyle: Style) {
    val bgColor = itemStyle.backgroundColor ?: menuStyle.backgroundColor ?: return
    val bgColorInt = parseColor(bgColor)

    val bgPressed = itemStyle.backgroundPressedColor ?: menuStyle.backgroundPressedColor
    if (bgPressed != null) {
        val bgColorPressedInt = parseColor(bgPressed)
        context.run {
            val nonSelectedDrawable = ColorDrawable(bgColorInt)
            val selectedDrawable = ColorDrawable(bgColorPressedInt)
            // StateListDrawable uses the first state that matches, so the pressed drawable is
            // added before the normal one.
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(pressedState, selectedDrawable)
            stateListDrawable.addState(normalState, nonSelectedDrawable)
            background = stateListDrawable
        }
    } else {
        setViewBackground(bgColorInt)
    }
    if (labelView != null) {
        labelView.applyFont(itemStyle.fontName, itemStyle.isTextBold)
    }
}

/**
 * Builds the list in priority order: disabled, pressed, selected, activated, normal.
 * labelColorPressed serves both pressed and selected. For example, textColor "#000000" with
 * labelColorPressed "#FF0000" gives three entries: red, red, black.
 */
fun TextView.applyTextColor(style: ButtonStyle) {
    val states = ArrayList<IntArray>()
    val colors = ArrayList<Int>()
    addColorState(states, colors, style.buttonFontColorDisabled, disabledState)
    addColorState(states, colors, style.labelColorPressed, pressedState)
    addColorState(states, colors, style.labelColorPressed, selectedState)
    addColorState(states, colors, style.labelColorActivated, activatedState)
    addColorState(states, colors, style.textColor, normalState)
    // A style that names no color leaves the view's own.
    if (colors.isEmpty()) return

    // The two lists can be paired index by index because addColorState always appends to both.
    val colorStateList = ColorStateList(states.toTypedArray(), AndroidUtils.intListToArray(colors))
    setTextColor(colorStateList)
}



/**
 * Null style hides the field. When the style has a font, its textSize must be set; it is scaled by
 * the resource coefficient because no coefficient is passed.
 */
fun TextView.applyTextFieldStyle(newStyle: TextStyle?, backStyle: BackgroundStyle?) {
    if (newStyle == null) {
        this.visibility = View.GONE
        return
    }
    // This writes to the shared style object, so a textBackground replaces backgroundColor for
    // every later user of this style.
    newStyle.backgroundColor = newStyle.textBackground ?: newStyle.backgroundColor
    newStyle.font?.apply {
        setTextSizeStyle(newStyle.font?.textSize!!.toFloat())
    }
    // Inside apply, this is the parsed text color Int, so the hint color falls back to the text
    // color when no hint color is configured. A style that names no text color keeps the field's own.
    setTextColor((newStyle.textColor?.let(::parseColor) ?: currentTextColor).apply {
        newStyle.textFieldHintColor.let {
            if (!TextUtils.isEmpty(it)) {
                setHintTextColor(parseColor(it))
            } else {
                setHintTextColor(this)
            }
        }
    })

    applyFont(newStyle)
    // The style must carry an all-caps flag.
    isAllCaps = newStyle.isTextAllCaps!!

    // Any configured input type switches the field to the password text variation
    newStyle.textFieldInputType?.apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    // Only an explicit true masks the text; a null or false flag leaves the current transformation
    // alone.
    if (newStyle.isTextFieldSecured == true) {
        transformationMethod = PasswordTransformationMethod.getInstance()
    }

    // A blank path is skipped. The bitmap is loaded on the IO dispatcher, and the drawable is then
    // set from the UI scope that launched the load.
    newStyle.textFieldImageLeft?.let { path ->
        if (path.isNotBlank()) {
            uiScopeNonCancelable.launch {
                try {
                    val imageBitmap = withContext(Dispatchers.IO + Job()) {
                        loadTextFieldImage(this@applyTextFieldStyle, path)
                    }

                    // Only the left slot is replaced; the existing top, right and bottom drawables
                    // are passed back unchanged. The image is tinted black.
                    val compoundDrawables = this@applyTextFieldStyle.compoundDrawables
                    val drawable = DrawableCompat.wrap(BitmapDrawable(context.resources, imageBitmap)).apply {
                        setTint(Color.BLACK)
                    }
                    compoundDrawables[0] = drawable
                    setCompoundDrawablesWithIntrinsicBounds(drawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
                    compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.phone_10dp_w)
                } catch (e: Throwable) {
                    // A left image that fails to load is ignored
                }
            }
        }
    }
    backStyle?.run {
        // Only when all four corner flags are explicitly false are all four corners rounded;
        // otherwise the flags are passed through, with an unset flag treated as not rounded.
        if (isRoundLeftTop != false || isRoundRightTop != false || isRoundRightBottom != false || isRoundLeftBottom != false) {
            this@applyTextFieldStyle.background = createButtonBackgroundDrawable(this@applyTextFieldStyle.context, backStyle, isRoundLeftTop == true, isRoundRightTop == true, isRoundRightBottom == true, isRoundLeftBottom == true)
        } else {
            this@applyTextFieldStyle.background = createButtonBackgroundDrawable(this@applyTextFieldStyle.context, backStyle, true, true, true, true)
        }
    }
    // The border is drawn onto whatever background is now set, with width login_field_border_size.
    // A null backStyle counts as empty here, so nothing is drawn.
    if (!TextUtils.isEmpty(backStyle?.borderColor)) {
        this.setViewBorderColor(R.dimen.login_field_border_size, backStyle?.borderColor, backStyle)
    }
}

/**
 * setTextSize(float) uses scaled pixels and skips the coefficient. Both font and textSize must be
 * present.
 */
fun TextView.applyTextStyle(style: ButtonStyle) {
    this.setTextSize(style.font!!.textSize!!.toFloat())
    this.applyFont(style)
    this.applyTextColor(style)
}

/**
 * Passing 1 makes setTextSizeStyle use the size in dip as given. Dip units do not follow the
 * user's font-scale setting.
 */
fun TextView.applyTextStyleNonScalable(style: ButtonStyle) {
    this.setTextSizeStyle(style.font!!.textSize!!.toFloat(), 1F)
    this.applyFont(style)
    this.applyTextColor(style)
}

/**
 * Unlike the other appliers, a null style leaves the view as it is rather than hiding it. The
 * vertical bar font's size is set in scaled pixels.
 */
fun TextView.applyVerticalTabTextStyle(style: Style?) {
    if (style == null) {
        return
    }
    this.isAllCaps = style.isTextAllCaps!!
    style.verticalBarFont?.let { font ->
        setTextSize(font.textSize!!.toFloat())
        applyFont(font.fontName, font.isTextBold)
    }
}

/**
 * Returns a stroke-only rectangle with no fill. The stroke width is borderSize converted with
 * AndroidUtils.dpToPixels; a null or zero borderSize uses the phone_1dp_h dimension. With a
 * pressed border color, the result is a state list with pressed first and normal second, both
 * sharing one corner radius.
 */
fun createDrawableTransparentWithBorder(style: BackgroundStyle, context: Context): Drawable {
    val resources = context.resources
    val radius = getCornerRadius(context, style)

    val borderStrokeColor = style.borderColor
    val borderLastColor = style.buttonBorderPressedColor
    val strokeWidth = style.borderSize?.let {
        if (it != 0) AndroidUtils.dpToPixels(context, it) else resources.getDimensionPixelOffset(R.dimen.phone_1dp_h)
    } ?: resources.getDimensionPixelOffset(R.dimen.phone_1dp_h)

    val gd = createViewWithBorder(context, radius)
    setViewBorderColor(gd, context, strokeWidth, borderStrokeColor, style = style)

    return if (borderLastColor != null) {
        val gd2 = createViewWithBorder(context, radius)
        setViewBorderColor(gd2, context, strokeWidth, borderLastColor, style = style)

        StateListDrawable().apply {
            addState(pressedState, gd2)
            addState(normalState, gd)
        }
    } else {
        gd
    }
}

/**
 * The drawable has a shape and a radius but no fill or stroke; callers add the stroke.
 */
fun createViewWithBorder(context: Context,
                         radius: Float = context.resources.getDimensionPixelOffset(R.dimen.common_corner_radius).toFloat()): GradientDrawable {
    val gd = GradientDrawable()
    gd.shape = GradientDrawable.RECTANGLE
    gd.cornerRadius = radius
    return gd
}

/**
 * Reads a float dimension resource, so the coefficient can differ by device configuration through
 * resource qualifiers.
 */
fun TextView.getTextSizeCoefficient(): Float {
    val outValue = TypedValue()
    resources.getValue(R.dimen.text_size_coefficient, outValue, true)
    return outValue.float
}

/**
 * Takes the top byte of the parsed Int as alpha. Dividing by 255 and comparing with zero only
 * tests whether alpha is exactly 0. For example, 0x00FFFFFF is transparent, while 0x80FFFFFF is
 * not.
 */
fun isTransparent(color: String): Boolean {
    return (parseColor(color).ushr(24) and 0xFF) / 255f == 0f
}

/**
 * Does nothing when ImageHandlerContainer has no instance. When defaultPressedState is set and
 * there is no pressed image, only the normal and selected images go to the handler. Otherwise the
 * images are listed as selected, then pressed if present, then normal.
 */
fun View.setBgImageWithSelected(normal: String, selected: String?, pressed: String?, defaultPressedState: Boolean) {
    ImageHandlerContainer.instance?.run {
        if (defaultPressedState && pressed == null) {
            setBackground(this@setBgImageWithSelected, normal, selected)
        } else {
            setBgImageWithStates(this@setBgImageWithSelected, mutableListOf<DrawableStyle>().apply {
                add(DrawableStyle(selected, selectedState))
                pressed?.apply { add(DrawableStyle(pressed, pressedState)) }
                add(DrawableStyle(normal, normalState))
            })
        }
    }
}

/**
 * Returns false and leaves the background alone unless the style has a border or pressed-border
 * color, a selected color or gradient, a rounded corner, or a disabled color. A null corner flag
 * counts as not rounded.
 */
fun View.setBorder(style: BackgroundStyle): Boolean {
    val isSetGradient = style.buttonSelectedColor != null || style.gradientStyleSelected != null
    val isTopLeftRadius: Boolean = style.isRoundLeftTop == true
    val isTopRightRadius: Boolean = style.isRoundRightTop == true
    val isBottomRightRadius: Boolean = style.isRoundRightBottom == true
    val isBottomLeftRadius: Boolean = style.isRoundLeftBottom == true
    if (style.buttonBorderPressedColor != null || style.borderColor != null || isSetGradient || isTopLeftRadius
            || isBottomLeftRadius || isTopRightRadius || isBottomRightRadius || style.buttonColorDisabled != null) {
        background = createButtonBackgroundDrawable(context, style, isTopLeftRadius, isTopRightRadius, isBottomRightRadius, isBottomLeftRadius)
    } else {
        return false
    }
    // With no background color, or a fully transparent one, the drawable just built is replaced by
    // a border-only one. Otherwise the border, including its pressed color, is added to the
    // current background.
    if (style.borderColor != null) {
        if (style.backgroundColor == null || isTransparent(style.backgroundColor!!)) {
            setViewTransparentWithBorder(style)
        } else {
            setViewBorderColor(background, context,
                    resources.getDimensionPixelOffset(R.dimen.button_border_width),
                    style.borderColor, style.buttonBorderPressedColor, style)
        }
    }
    return true
}

fun View.setButtonBackground(style: BackgroundStyle, defaultPressedState: Boolean) {
    // Falls back to the plain color path only when setBorder reports that it set nothing.
    if (!setBorder(style)) {
        setButtonBackgroundColor(style, defaultPressedState)
    }
}

/**
 * A gradient takes precedence over backgroundColor. With neither, the view becomes transparent.
 * The border handling below matches setBorder's, except that no pressed border color is used.
 */
fun View.setButtonBackgroundColor(style: BackgroundStyle, defaultPressedState: Boolean) {
    if (style.gradientStyle != null) {
        setDrawable(createGradientDrawable(context, style, true))
    } else if (style.backgroundColor != null) {
        val bgColor = style.backgroundColor!!
        val bgSelectedColor = style.backgroundPressedColor
        val bgColorInt = parseColor(bgColor)
        // An explicit pressed color wins. Without one, defaultPressedState chooses a darker
        // version of the normal color. Otherwise the pressed color equals the normal one, so
        // pressing shows no change.
        val bgSelectedColorInt = when (bgSelectedColor) {
            null -> if (!defaultPressedState) parseColor(bgColor) else bgColorInt.createDarkerColor()
            else -> parseColor(bgSelectedColor)
        }
        setViewBackground(bgColorInt, bgSelectedColorInt, bgColorInt)
    } else {
        setTransparentBackground()
    }
    if (style.borderColor != null) {
        if (style.backgroundColor == null || isTransparent(style.backgroundColor!!)) {
            setViewTransparentWithBorder(style)
        } else {
            setViewBorderColor(background, context, resources.getDimensionPixelOffset(R.dimen.button_border_width),
                    style.borderColor, style = style)
        }
    }
}

/**
 * Centers the icon and the text together by moving the drawable's bounds. The text is measured as
 * it is displayed, upper-cased with the default locale when all caps is on. measuredWidth must
 * already be known.
 */
@Deprecated("use CustomButtonWithImageView for button please")
fun TextView.setButtonImageLeft(drawable: Drawable, style: TextStyle,loadIconCompletable:()->Unit = {}) {
    val padding = context.resources.getDimensionPixelOffset(R.dimen.game_details_drawablePadding)
    val width = paint.measureText(if (style.isTextAllCaps == true) I18N.get(style.text).uppercase(Locale.getDefault()) else I18N.get(style.text)).toInt()
    // For example, width 400, text 100, padding 20 on each side, a 40 px drawable and 10 px
    // drawable padding give (400-100-20-20-40-10)/2 = 105. The result is clamped at 0 when the
    // content does not fit.
    val maxOffset = Math.max(0, (measuredWidth - width - paddingLeft - paddingRight - drawable.intrinsicWidth - padding) / 2)
    drawable.setBounds(maxOffset, 0, drawable.intrinsicWidth + maxOffset, drawable.intrinsicHeight + 0)
    setCompoundDrawables(drawable, null, null, null)
    requestLayout()
    loadIconCompletable()
}

/**
 * Moves the right drawable toward the centered text using g = 2*padding - maxOffset. For example,
 * width 400 and text 100 give maxOffset 150. With padding 10, g = -130, so the drawable is drawn
 * 130 px left of its slot. Unlike the left variant, this offset is not clamped.
 */
@Deprecated("use CustomButtonWithImageView for button please")
fun TextView.setButtonImageRight(drawable: Drawable, style: TextStyle,loadIconCompletable:()->Unit = {}) {
    this.requestLayout()
    val t = if (style.isTextAllCaps == true) I18N.get(style.text).uppercase(Locale.getDefault()) else I18N.get(style.text)
    val width = paint.measureText(t).toInt()
    val maxOffset = (measuredWidth - width) / 2
    val drawableWidth = drawable.intrinsicWidth
    val drawableHeight = drawable.intrinsicHeight
    val padding = resources.getDimensionPixelOffset(R.dimen.game_details_drawablePadding)
    val g = -(maxOffset - padding) + padding
    drawable.setBounds(g, 0, drawableWidth + g, drawableHeight + 0)
    setCompoundDrawables(null, null, drawable, null)
    requestLayout()
    loadIconCompletable()
}

/**
 * Left and right are OR-ed into the current gravity, keeping its vertical part. The centered
 * options replace the gravity entirely.
 */
@SuppressLint("RtlHardcoded")
fun TextView.setLabelAlignment(alignment: Alignment) {
    this.gravity = when (alignment) {
        Alignment.left -> this.gravity or Gravity.LEFT
        Alignment.center -> Gravity.CENTER
        Alignment.center_horizontal -> Gravity.CENTER_HORIZONTAL
        Alignment.right -> this.gravity or Gravity.RIGHT
        Alignment.center_bottom -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    }
}

fun TextView.setStyleToTextViewInButton(style: ButtonStyle, defaultTextSizeCoefficient: Float? = null) {
    val labelFontColorDisabled = style.buttonFontColorDisabled
    val labelFontColorHighlighted = style.buttonFontColorHighlighted
    val labelFontColor = style.textColor

    if (labelFontColorDisabled != null && labelFontColorHighlighted != null && labelFontColor != null) {
        val state = arrayOf(disabledState, pressedState, normalState)
        val colors = intArrayOf(parseColor(labelFontColorDisabled), parseColor(labelFontColorHighlighted), parseColor(labelFontColor))
        val disableStateColor = ColorStateList(state, colors)
        this.setTextColor(disableStateColor)
    } else if (labelFontColorHighlighted != null && labelFontColor != null) {
        val state = arrayOf(pressedState, normalState)
        val colors = intArrayOf(parseColor(labelFontColorHighlighted), parseColor(labelFontColor))
        val disableStateColor = ColorStateList(state, colors)
        this.setTextColor(disableStateColor)
    } else if (labelFontColor != null) {
        this.setTextColor(parseColor(labelFontColor))
    }
    // When the style has a font, its textSize must be non-null. A negative size is skipped.
    style.font?.apply {
        if (textSize!!.toInt() >= 0) {
            this@setStyleToTextViewInButton.setTextSizeStyle(textSize!!.toFloat(), defaultTextSizeCoefficient)
        }
    }
    // The underline flag is only ever added, never cleared, so a reused view stays underlined.
    val textUnderline = style.isTextUnderline!!
    if (textUnderline) {
        this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
    style.text?.apply {
        this@setStyleToTextViewInButton.text = I18N.get(this)
    }
    this.isAllCaps = style.isTextAllCaps!!

    // Removes both the elevation and the state-list animator, which could otherwise raise the
    // elevation again on press.
    if (style.isNoElevation!!) {
        ViewCompat.setElevation(this, 0F)
        stateListAnimator = null
    }

    style.textAlignment?.apply {
        this@setStyleToTextViewInButton.setLabelAlignment(this)
    }

    this.applyTextColor(style)
    this.applyFont(style)

}

/**
 * Zero leaves the current size unchanged. Otherwise the size in dip is multiplied by the
 * coefficient, or by the resource coefficient when none is given. For example, 14 with coefficient
 * 1.2 gives 16.8 dip.
 */
@JvmOverloads
fun TextView.setTextSizeStyle(textSize: Float, defaultCoefficient: Float? = null) {
    if(textSize==0F) return
    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize * (defaultCoefficient ?: this.getTextSizeCoefficient()))
}

/**
 * When only a selected image exists, it is copied into buttonImage on the style itself. Image
 * branches are checked in this order: selected, disabled, activated, pressed, then plain. After
 * that, the background and border are applied the same way as in setButtonBackground.
 */
fun View.setTextViewBgImage(style: ButtonStyle, styleBack: BackgroundStyle, defaultPressedState: Boolean = false) {
    if (style.buttonImage == null && style.buttonImageSelected != null) {
        style.buttonImage = style.buttonImageSelected
    }
    style.buttonImage?.apply {
        when {
            style.buttonImageSelected != null -> setBgImageWithSelected(style.buttonImage!!, style.buttonImageSelected,
                    style.buttonImagePressed, defaultPressedState)
            style.buttonImageDisabled != null -> setBgImageWithDisabled(style.buttonImage!!, style.buttonImageDisabled)
            style.buttonImageActivated != null -> {
                val states = mutableListOf<DrawableStyle>().apply {
                    style.buttonImagePressed?.let { add(DrawableStyle(it, pressedState)) }
                    style.buttonImageActivated?.let { add(DrawableStyle(it, activatedState)) }
                    style.buttonImage?.let { add(DrawableStyle(it, normalState)) }
                }
                ImageHandlerContainer.instance?.setBgImageWithStates(this@setTextViewBgImage, states)
            }
            // An activated image is always null at this point, because an activated image would
            // have matched the branch above.
            style.buttonImagePressed != null -> setBgImage(style.buttonImage!!, style.buttonImagePressed, style.buttonImageActivated, false)
            else -> setBgImage(style.buttonImage!!, defaultPressedState)
        }
    }
    if (!setBorder(styleBack)) {
        setButtonBackgroundColor(styleBack, defaultPressedState)
    }
}

/**
 * Both handler calls wait until the view has been measured, which the image placement functions
 * above depend on.
 */
@Deprecated("use CustomButtonWithImageView for button please")
fun View.setTextViewIcon(style: TextStyle,loadIconCompletable:()->Unit = {}) {
    this.onMeasured {
        ImageHandlerContainer.instance?.setButtonIcon(this, style, true,loadIconCompletable)
        ImageHandlerContainer.instance?.setButtonIcon(this, style, false,loadIconCompletable)
    }
}

/**
 * Converts the dimension resource to pixels and adds the border to the current background, so a
 * background should already be set.
 */
fun View.setViewBorderColor(@DimenRes strokeWidth: Int, color: String?, style: BackgroundStyle? = null) {
    setViewBorderColor(background, context, resources.getDimensionPixelOffset(strokeWidth), color, style = style)
}

fun View.setViewTransparentWithBorder(style: BackgroundStyle) {
    this.background = createDrawableTransparentWithBorder(style, context)
}

/**
 * An empty name or "system" picks the default typeface, bold or normal; isBold must be non-null on
 * that path. "system-medium" uses the sans-serif-medium family. Any other name loads
 * fonts/<name>.ttf from assets; for example, "Roboto" loads fonts/Roboto.ttf.
 */
fun TextView.applyFont(familyName: String?, isBold: Boolean?) {
    if (!TextUtils.isEmpty(familyName)) {
        if (FONT_SYSTEM.equals(familyName, true)) {
            // the plain system typeface is applied below
        } else if (!TextUtils.isEmpty(familyName) && FONT_SYSTEM_MEDIUM.equals(familyName, true)) {
            typeface = if (isBold!!) Typeface.create(DEFAULT_SYSTEM_MEDIUM_FONT, Typeface.BOLD) else Typeface.create(DEFAULT_SYSTEM_MEDIUM_FONT, Typeface.NORMAL)
            return
        } else {
            try {
                if (isBold != null) {
                    // The two-argument setTypeface makes the text bold artificially when the asset
                    // has no bold face.
                    setTypeface(Typeface.createFromAsset(context.assets, String.format("fonts/%s.ttf", familyName)), if (isBold) Typeface.BOLD else Typeface.NORMAL)
                } else {
                    typeface = Typeface.createFromAsset(context.assets, String.format("fonts/%s.ttf", familyName))
                }
            } catch (e: Exception) {
                Logger.e(TAG, String.format("Cannot found font %s.ttf in fonts folder", familyName))
                if (isBold == true) {
                    typeface = Typeface.DEFAULT_BOLD
                }
            }

            return
        }
    }
    if (isBold!!) {
        typeface = Typeface.DEFAULT_BOLD
    } else {
        typeface = Typeface.DEFAULT
    }
}


/**
 * The default coefficient of 1 makes sizes ignore the resource coefficient unless a caller passes
 * null. Visibility is set on every call, so a view hidden earlier becomes visible again. When
 * showText is false, the view's current text is kept.
 */
@JvmOverloads
fun TextView.applyStyle(style: ButtonStyle?, defaultTextSizeCoefficient: Float? = 1F, showText: Boolean = true) {
    if (style == null) {
        this.visibility = View.GONE
        return
    }

    this.visibility = if (style.isHidden) View.GONE else View.VISIBLE
    this.applyTextColor(style)
    // The style must carry underline, all-caps and, when it has a font, text size values.
    val textUnderline = style.isTextUnderline!!
    if (textUnderline) {
        this.paintFlags = Paint.UNDERLINE_TEXT_FLAG or this.paintFlags
    }

    if (style.font != null) {
        this.setTextSizeStyle(style.font?.textSize!!.toFloat(), defaultTextSizeCoefficient)
    }
    if (style.textAlignment != null) {
        style.textAlignment!!.let {
            this.setLabelAlignment(it)
        }
    }

    val contentDescription = style.contentDescription
    if (contentDescription != null) {
        this.contentDescription = I18N.get(contentDescription)
    }

    val roleDescription = style.roleDescription
    if (roleDescription != null) {
        this.applyRoleDescription(I18N.get(roleDescription))
    }

    val textToShow = if(showText) style.text else null

    if (textToShow != null) {
        // The localized string is parsed as HTML. When it contains tags, links open through
        // Utils.openUrlWithMode with the client type from the application's settings. This
        // requires the application context to be a LobbyApplication.
        AndroidUtils.fromHtml(I18N.get(textToShow)).apply {
            this.also {
                text = it
            }
            if (AndroidUtils.hasHTMLTags(I18N.get(textToShow))) {
                CustomMovementMethod.Builder()
                        .withUrlClickListener { url ->
                            val app = context.applicationContext as LobbyApplication
                            Utils.openUrlWithMode(context, null, url, app.middleLayer.repository.licenseeSettings.clientType)
                        }
                        .build()
                        .apply {
                            movementMethod = this
                        }
            }
        }
    }

    this.isAllCaps = style.isTextAllCaps!!
    // A link color is applied only when the style defines one.
    style.labelLinkColor?.apply {
        setLinkTextColor(parseColor(this))
    }
    this.applyFont(style)

}

fun TextView.applyTextColor(colorInt: Int) {
    setTextColor(colorInt)
}

/**
 * Uses Color.parseColor directly, which throws IllegalArgumentException for strings it cannot
 * parse.
 */
fun TextView.applyTextColor(colorString: String) {
    applyTextColor(Color.parseColor(colorString))
}
