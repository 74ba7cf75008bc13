package com.bralevo.unified.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ReplacementSpan

/**
 * Draws its line on one row, cut with an ellipsis where it is wider than the canvas.
 */
class EllipsizeLineSpan : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let { paint.getFontMetricsInt(it) }
        return paint.measureText(text, start, end).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val line = text.subSequence(start, end).trimEnd('\n')
        val ellipsized = TextUtils.ellipsize(line, TextPaint(paint), canvas.width - x, TextUtils.TruncateAt.END)
        canvas.drawText(ellipsized, 0, ellipsized.length, x, y.toFloat(), paint)
    }
}
