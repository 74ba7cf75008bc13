package com.bralevo.unified.utils.extentions

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bumptech.glide.Glide

/**
 * The configured image as the view's background, with the pressed and activated images for those
 * states; with defaultPressedState and no pressed image, the image darkens while pressed. No image
 * leaves the background as it is.
 */
fun View.setBgImage(normal: String?, pressed: String? = null, activated: String? = null, defaultPressedState: Boolean = false) {
    normal ?: return
    ImageHandlerContainer.instance?.setBgImageWithStates(this, listOf(
        DrawableStyle(pressed, pressedState),
        DrawableStyle(activated, activatedState),
        DrawableStyle(normal, normalState),
    ), defaultPressedState && pressed == null)
}

fun View.setBgImage(normal: String?, defaultPressedState: Boolean) = setBgImage(normal, null, null, defaultPressedState)

/** The style's image (image_url) as the view's background. */
fun View.setBgImage(style: Style) = setBgImage(style.imageUrl)

fun View.setBgImageWithDisabled(normal: String, disabled: String?) {
    ImageHandlerContainer.instance?.setBgImageWithStates(this, listOf(DrawableStyle(disabled, disabledState), DrawableStyle(normal, normalState)))
}

/** The configured image of a text field, loaded where the caller waits (not on the main thread). */
fun loadTextFieldImage(view: TextView, path: String): Bitmap =
    Glide.with(view.context.applicationContext).asBitmap()
        .load(ImageHandlerContainer.instance?.resolveImageUrl(view.context, path))
        .submit().get()

/**
 * The background behind a game icon while it loads: the style's placeholder gradient or
 * background color, else the layout's placeholder color, else the default color.
 */
fun View.applyGameIconBackgroundColor(style: Style?, placeholderColor: String?, defColor: Int?) {
    val color = style?.backgroundColor ?: placeholderColor
    background = when {
        style?.placeholderBackgroundColor != null -> style.placeholderBackgroundColor!!.createGradientDrawable()
        !color.isNullOrBlank() -> ColorDrawable(parseColor(color))
        defColor != null -> ColorDrawable(defColor)
        else -> return
    }
}

/**
 * An image view in its style: hidden when the style is, else the style's background and
 * paddings, and its image (image_url) in the view. A null style changes nothing.
 */
fun ImageView.applyStyle(style: Style?) {
    style ?: return
    applyBasicStyle(style)
    val url = ImageHandlerContainer.instance?.resolveImageUrl(context, style.imageUrl)
    if (!style.isHidden && url != null && context.isValidContextForGlide()) Glide.with(this).load(url).into(this)
}
