/*
 * Draws a horizontal bar split into coloured segments laid end to end, whose widths grow as
 * openPosition is animated. Callers give section sizes and a total in the same units, one colour
 * per section, and may set per-section interpolators. setSections fills any missing interpolator
 * with the shared default. init registers a one-shot layout listener that builds a rounded
 * clipping path from the first measured size. onDraw clips to that path, fills the stored
 * background colour, then draws each segment scaled by its interpolator's value at openPosition.
 */
package com.bralevo.unified.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import com.bralevo.unified.commons.AndroidUtils

class MultipleProgressView : View {
    companion object {
        private val DEFAULT_INTERPOLATOR = AccelerateDecelerateInterpolator()
    }

    /**
     * Keyed by section index. onDraw reads an entry for every section, and setSections guarantees
     * one exists.
     */
    private val interpolators: SparseArray<Interpolator> = SparseArray()

    /**
     * Interpolators for each section (color) in the view. 0 is the first one
     */
    fun setInterpolator(section: Int, interpolator: Interpolator) {
        // A call after setSections replaces the default. A call before it is kept, because
        // setSections only fills gaps.
        interpolators.put(section, interpolator)
    }

    private val paint: Paint = Paint()
    private var colors: IntArray? = null

    fun setColors(vararg colors: Int) {
        // Must hold at least one colour per section, because onDraw indexes colors!![i] and throws
        // if the array is null or short.
        this.colors = colors
    }

    /**
     * (0f-1f) Where in the animation of a section (color) is. 0f is closed and 1f is open
     */
    var openPosition: Float = 0f
        set(openPosition) {
            field = openPosition
            // Redrawing on every set is what lets an animator drive the bar by changing this
            // value.
            invalidate()
        }

    private var sections: LongArray = LongArray(0)

    /**
     * (0-Long.MAX) Set the size of each section using the same units as [MultipleProgressView.setTotal]
     */
    fun setSections(vararg sections: Long) {
        this.sections = sections
        for (i in sections.indices) {
            if (interpolators.get(i) == null) {
                interpolators.put(i, DEFAULT_INTERPOLATOR)
            }
        }
        invalidate()
    }

    private var total: Long = 0

    /**
     * The total size of the view using the same unit as the [MultipleProgressView.setSections]
     */
    fun setTotal(total: Long) {
        // Does not redraw. A total of zero makes every segment width non-finite.
        this.total = total
    }

    /**
     * Opacity from 0f to 1f, applied to all segments; onDraw scales it to 0..255.
     */
    var alphaCustom = 1f
    private var cornerRadius = 0

    /**
     * Given in dp and turned into pixels only when the path is built on the first layout, so it
     * must be set before then.
     */
    fun setCornerRadius(cornerRadius: Int) {
        this.cornerRadius = cornerRadius
    }

    private var backgroundColor: Int = 0
    /**
     * Stays empty until the first layout, and clipping to an empty path leaves nothing drawn.
     * Later size changes do not rebuild it.
     */
    internal var path = Path()

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }

    fun init(){
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first means only one rectangle is ever added; otherwise
                // each layout pass would append another.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                val viewWidth: Int = getWidth()
                val viewHeight: Int = getHeight()

                path.addRoundRect(
                    RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()),
                    AndroidUtils.dpToPx(context, cornerRadius).toFloat(),
                    AndroidUtils.dpToPx(context, cornerRadius).toFloat(),
                    Path.Direction.CW
                )
            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        paint.isAntiAlias = true
        // Clipping comes before any drawing, so the background and the segments share the rounded
        // corners.
        canvas.clipPath(path)

        super.onDraw(canvas)
        paint.color = backgroundColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        var currentX = 0f
        for (i in sections.indices) {
            val currentStep = sections[i]
            val currentColor = colors!![i]
            // Example: sections 30 and 70 with total 100 on a 200px-wide view give segment widths
            // of 60px and 140px.
            val sectionWidth = currentStep / total.toFloat() * width
            // With the default interpolator, openPosition 0.5 maps to 0.5, so a 60px segment is
            // drawn 30px wide.
            val currentWidth = sectionWidth * interpolators.get(i).getInterpolation(openPosition)
            paint.color = currentColor
            // Alpha is set after the colour because setting the colour also resets the paint's
            // alpha.
            paint.alpha = (alphaCustom*255).toInt()
            canvas.drawRect(currentX, 0f, currentX + currentWidth, height.toFloat(), paint)
            // Each segment starts where the previous one ended, so partly open segments stay
            // packed to the left.
            currentX = currentX + currentWidth

        }
    }


    /**
     * Only stores the colour for onDraw and does not call super. The View's own background is left
     * unchanged and no redraw is requested.
     */
    override fun setBackgroundColor(color: Int){
        backgroundColor = color
    }
}
