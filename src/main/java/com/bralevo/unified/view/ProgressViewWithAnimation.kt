package com.bralevo.unified.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.utils.extentions.getCornerRadius
import com.bralevo.unified.utils.extentions.parseColor

/**
 * A tile's download progress: a bar over a dimmed track that grows to each new percentage
 * (0-100) in a short animation.
 */
class ProgressViewWithAnimation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = DEFAULT_TRACK_COLOR }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = DEFAULT_BAR_COLOR }
    private val rect = RectF()
    private var radius = 0f
    private var animator: ValueAnimator? = null

    /** The percentage the bar shows or is growing to. */
    var progress = 0
        private set

    /** The percentage drawn now, on its way to [progress]. */
    private var shownProgress = 0f

    fun setProgress(progress: Int) {
        val target = progress.coerceIn(0, 100)
        if (target == this.progress && animator?.isRunning != true) {
            shownProgress = target.toFloat()
            invalidate()
            return
        }
        this.progress = target
        animator?.cancel()
        animator = ValueAnimator.ofFloat(shownProgress, target.toFloat()).apply {
            duration = ANIMATION_MS
            addUpdateListener {
                shownProgress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /** The style's background color is the track, its text color the bar, its radius the corners. */
    fun applyStyle(style: Style) {
        style.backgroundColor?.let { trackPaint.color = parseColor(it) }
        style.textColor?.let { barPaint.color = parseColor(it) }
        radius = getCornerRadius(context, style)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        rect.right = width * shownProgress / 100
        canvas.drawRoundRect(rect, radius, radius, barPaint)
    }

    private companion object {
        const val ANIMATION_MS = 250L
        val DEFAULT_TRACK_COLOR = Color.argb(0x99, 0, 0, 0)
        const val DEFAULT_BAR_COLOR = 0xFF2E7D32.toInt()
    }
}
