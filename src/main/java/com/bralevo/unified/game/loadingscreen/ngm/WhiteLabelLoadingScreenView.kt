package com.bralevo.unified.game.loadingscreen.ngm

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.setBgImage

/**
 * The screen over a game while it loads: the configured splash background, a progress bar and,
 * where the licensee shows one, the watermark. The game screen adds it to its container.
 */
open class WhiteLabelLoadingScreenView(context: Context) : FrameLayout(context), IGameLoadingScreenView {

    protected val content: View = LayoutInflater.from(context).inflate(R.layout.view_game_loading_screen, this, false)
    private val progressBar: ProgressBar = content.findViewById(R.id.loading_progress)
    private val watermark: ImageView = content.findViewById(R.id.loading_watermark)

    init {
        addView(content)
    }

    protected fun applyStyle(style: Style?, isShowWatermark: Boolean) {
        applyBasicStyle(style)
        style?.imageUrl?.let { content.setBgImage(it) }
        watermark.visibility = if (isShowWatermark) View.VISIBLE else View.GONE
    }

    override fun show() {
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE
    }

    override fun hide(immediately: Boolean) {
        animate().cancel()
        if (immediately) {
            visibility = View.GONE
        } else {
            animate().alpha(0f).setDuration(FADE_OUT_MILLIS).withEndAction { visibility = View.GONE }
        }
    }

    override fun isVisible(): Boolean = visibility == View.VISIBLE

    override fun setVisible(visible: Boolean) = if (visible) show() else hide(true)

    override fun setIndeterminate(indeterminate: Boolean) {
        progressBar.isIndeterminate = indeterminate
    }

    override fun setProgress(progress: Int) {
        progressBar.isIndeterminate = false
        progressBar.progress = progress
    }

    override fun setProgressVisibility(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** The game shrinks while it is not full screen; the screen shrinks with it. */
    override fun setScaleFactor(scaleFactor: Float) {
        content.scaleX = scaleFactor
        content.scaleY = scaleFactor
    }

    override fun onConfigurationChangedPublic(newConfig: Configuration) {
        content.requestLayout()
    }

    /** A hidden screen's fade must not finish while the game is paused: it ends at once. */
    override fun onPause() {
        if (alpha < 1f) hide(true)
    }

    override fun onResume() {
        if (isVisible()) alpha = 1f
    }

    companion object {
        private const val FADE_OUT_MILLIS = 300L

        fun newInstance(context: Context, container: ViewGroup, style: Style?, isShowWatermark: Boolean) =
            WhiteLabelLoadingScreenView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                applyStyle(style, isShowWatermark)
            }
    }
}
