package androidx.percentlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Stand-in for androidx.percentlayout's PercentRelativeLayout, which no registry serves: a
 * RelativeLayout whose children may take a share of its width, set in code through
 * [LayoutParams.percentLayoutInfo]; a negative share leaves the child's own width.
 */
open class PercentRelativeLayout : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun generateLayoutParams(attrs: AttributeSet?): RelativeLayout.LayoutParams = LayoutParams(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        for (i in 0 until childCount) {
            val params = getChildAt(i).layoutParams as? LayoutParams ?: continue
            val percent = params.percentLayoutInfo.widthPercent
            if (percent >= 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                params.width = (width * percent).toInt()
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    class LayoutParams(context: Context, attrs: AttributeSet?) : RelativeLayout.LayoutParams(context, attrs) {
        val percentLayoutInfo = PercentLayoutInfo()
    }

    /** A child's share of the parent's width, from 0 to 1. */
    class PercentLayoutInfo {
        var widthPercent: Float = -1f
    }
}
