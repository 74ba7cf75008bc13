package com.bralevo.unified.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.utils.extentions.parseColor

/**
 * A countdown: a ring that empties until the end time, with the time left written inside (as
 * [setTimeFormatOutputText] formats the milliseconds left). Its listener hears when it ends.
 */
class TimerProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface TimerListener {
        fun onTimerFinish()
    }

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 36f }
    private val rect = RectF()
    private var endTime = 0L
    private var duration = 1L
    private var listener: TimerListener? = null
    private var format: (Long) -> String = { (it / 1000).toString() }

    private val tick = object : Runnable {
        override fun run() {
            invalidate()
            if (getTimeDiff() > 0) postDelayed(this, TICK_MS) else listener?.onTimerFinish()
        }
    }

    init {
        ringPaint.color = Color.DKGRAY
        textPaint.color = Color.DKGRAY
    }

    /** Counts down to [endTime] (ms since the epoch); [progress] (0-100) of the time had passed before. */
    fun startTimer(endTime: Long, progress: Int) {
        this.endTime = endTime
        val left = getTimeDiff()
        duration = (if (progress in 1..99) left * 100 / (100 - progress) else left).coerceAtLeast(1)
        removeCallbacks(tick)
        post(tick)
    }

    fun setListener(listener: TimerListener) {
        this.listener = listener
    }

    fun setTimeFormatOutputText(format: (Long) -> String) {
        this.format = format
    }

    /** The milliseconds left, 0 once it has ended. */
    fun getTimeDiff(): Long = (endTime - System.currentTimeMillis()).coerceAtLeast(0)

    /** The share of the time passed, 0 to 100. */
    fun getProgress(): Int = (100 - getTimeDiff() * 100 / duration).toInt().coerceIn(0, 100)

    /** The style's text color draws the ring and the time. */
    fun applyStyle(style: Style?) {
        style?.textColor?.let {
            ringPaint.color = parseColor(it)
            textPaint.color = parseColor(it)
        }
        invalidate()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = ringPaint.strokeWidth
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(rect, -90f, 360f * (100 - getProgress()) / 100, false, ringPaint)
        canvas.drawText(format(getTimeDiff()), width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }

    private companion object {
        const val TICK_MS = 1000L
    }
}
