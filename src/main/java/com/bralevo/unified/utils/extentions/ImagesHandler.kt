package com.bralevo.unified.utils.extentions

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.ButtonStyle
import com.bralevo.middle.model.config.lobby.style.TextStyle
import com.bralevo.middle.data.Repository
import com.bralevo.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.WeakHashMap

/**
 * Turns the image names of the configuration into URLs on the CDN, under the assets root the
 * configuration gives (in the folder of the screen's density, or beside it), and loads them with
 * Glide as view backgrounds. A name that is already a URL is kept.
 */
class ImagesHandler(private val repository: Repository) {
    /** The background of a game icon's placeholder when neither the style nor the layout gives one. */
    val defColor: Int = Color.LTGRAY

    /** The newest background load of each view; a load that a newer call replaced is ignored. */
    private val bgLoads = WeakHashMap<View, Any>()

    /** The name's URL in the density folder of the context's screen (e.g. "<assets>/xhdpi/<name>"); null for no name. */
    fun resolveImageUrl(context: Context, name: String?): String? =
        name?.takeIf { it.isNotBlank() }
            ?.let { Utils.resolveRelativePath(it, Utils.resolveRelativePath(densityFolder(context), repository.assetsUrl)) }

    /** The name's URL at the assets root, for images drawn at one size on every screen. */
    fun resolveImageUrlNoDpi(name: String?): String? =
        name?.takeIf { it.isNotBlank() }?.let { Utils.resolveRelativePath(it, repository.assetsUrl) }

    /** The normal image with the selected one, and a darker normal image while pressed. */
    fun setBackground(view: View, normal: String, selected: String?) {
        setBgImageWithStates(view, listOf(DrawableStyle(selected, selectedState), DrawableStyle(normal, normalState)), true)
    }

    /**
     * Loads the images and sets them as the view's background, each for its state; the first state
     * that matches wins, so the normal state goes last. States without an image are left out. With
     * darkenPressed, the last image also stands, darker, for the pressed state. Nothing changes
     * until every image has loaded, and a failed image leaves the background as it was.
     */
    fun setBgImageWithStates(view: View, states: List<DrawableStyle>, darkenPressed: Boolean = false) {
        val withImages = states.filter { !it.image.isNullOrBlank() }
        if (withImages.isEmpty() || !view.context.isValidContextForGlide()) return
        val drawables = arrayOfNulls<Drawable>(withImages.size)
        val load = Any()
        bgLoads[view] = load
        withImages.forEachIndexed { index, state ->
            Glide.with(view).load(resolveImageUrl(view.context, state.image)).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    if (bgLoads[view] !== load) return
                    drawables[index] = resource
                    if (drawables.all { it != null }) {
                        view.background = stateDrawable(withImages.map { it.state }, drawables.requireNoNulls(), darkenPressed)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) = Unit
            })
        }
    }

    /**
     * The style's left (or right) icon beside a button's text, once it has loaded; then [onLoaded]
     * runs. A view that shows no text or a style without that icon is left as it is.
     */
    fun setButtonIcon(view: View, style: TextStyle, isLeft: Boolean, onLoaded: () -> Unit = {}) {
        val icon = (style as? ButtonStyle)?.let { if (isLeft) it.buttonLeftIcon else it.buttonRightIcon }
        if (view !is TextView || icon.isNullOrBlank() || !view.context.isValidContextForGlide()) return
        Glide.with(view).load(resolveImageUrl(view.context, icon)).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val drawables = view.compoundDrawablesRelative
                if (isLeft) {
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(resource, drawables[1], drawables[2], drawables[3])
                } else {
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], resource, drawables[3])
                }
                onLoaded()
            }

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    private fun stateDrawable(states: List<IntArray>, drawables: Array<Drawable>, darkenPressed: Boolean): Drawable {
        if (drawables.size == 1 && !darkenPressed) return drawables[0]
        return StateListDrawable().apply {
            states.zip(drawables).dropLast(1).forEach { (state, drawable) -> addState(state, drawable) }
            if (darkenPressed) {
                addState(pressedState, drawables.last().constantState!!.newDrawable().mutate().apply {
                    setColorFilter(Color.argb(DARKEN_ALPHA, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)
                })
            }
            addState(states.last(), drawables.last())
        }
    }

    private fun densityFolder(context: Context): String {
        val dpi = context.resources.displayMetrics.densityDpi
        return when {
            dpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            dpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            dpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            dpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            else -> "xxxhdpi"
        }
    }

    private companion object {
        const val DARKEN_ALPHA = 0x40
    }
}
