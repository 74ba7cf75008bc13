/*
 * Keeps a footer placed at the end of a scrolling child and controls whether the app bar may be
 * dragged. A pre-draw listener runs while the layout is attached, and only once both the dependant
 * child and the app bar dependency are set. For a RecyclerView it translates the last child, when
 * it is a FooterBarLayout, so that it sits just above the list's bottom edge. For a
 * NestedScrollView it recomputes enableScroll, which the drag callback installed by setDependency
 * reads. Setting either view resets that state.
 */
package com.bralevo.unified.footer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.bralevo.unified.R
import kotlin.math.abs
import kotlin.math.max

/**
 * Footer
 * ● either displayed completely,
 * ● ​or at least to the visual part.​
 *
 *  Consider second variant.
 *  1) Means content size more than screen size.
 *  2) Means offset the view by the amount not to exceed the visibility of content below.
 *
 */
open class FooterCoordinatorLayout : CoordinatorLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context) : super(context, null)

    private var dependantChildView: View? = null
    private var dependency: AppBarLayout? = null

    /**
     * Read by the drag callback; true after reset and recomputed only on the NestedScrollView
     * path.
     */
    private var enableScroll = false
    /**
     * Zero until onAttachedToWindow reads the display height.
     */
    private var screenHeight = 0

    //only if needToSetupVerticalMeasurements
    var childViewPrepared = false

    inner class OnPreDrawListener : ViewTreeObserver.OnPreDrawListener {

        /**
         * Returning true lets every draw go ahead; this only adjusts state and translation before
         * it.
         */
        override fun onPreDraw(): Boolean {
            dependantChildView?.let { dependantChild ->
                dependency?.let { _ ->
                    when (dependantChild) {
                        is RecyclerView -> layoutChildren(dependantChild)
                        is NestedScrollView -> layoutChildren(dependantChild, dependency!!)
                    }
                }
            }
            return true
        }

    }

    private val listener = OnPreDrawListener()

    //Gives additional padding for footer view. Change it when need
    var additionBottomPadding = 0

    // for prevent default drag & drop appBarLayout behaviour
    var dependencyBehavior = AppBarLayout.Behavior()

    private fun layoutChildren(child: NestedScrollView, dependency: View) {
        val footerView = child.findViewById<View>(R.id.footer)
        footerView?.let {
            // Dragging is allowed when the footer's bottom lies below the screen or the app bar is
            // fully collapsed: with screenHeight 1920, a footer bottom at 2000 enables it, while a
            // bottom at 1800 with an app bar of top 0 and height 200 disables it.
            enableScroll = footerView.getViewBottomPositionY() > screenHeight || abs(dependency.top) == dependency.height
        }
    }

    private fun layoutChildren(recycler: RecyclerView) {
        if (needToSetupVerticalMeasurements(recycler)) {
            getFooterView(recycler)?.let { _footerView ->
                // skip not target views
                if (_footerView is FooterBarLayout) {
                    childViewPrepared = true

                    val footerBottomViewPositionY = _footerView.getViewBottomPositionY()
                    val footerTranslationY = _footerView.translationY
                    val recyclerBottomViewPositionY = recycler.getViewBottomPositionY()

                    if (applyChanges(recycler)) {
                        // The app bar offset is negative while the bar is scrolled up, so y is the
                        // collapsed distance as a positive number.
                        val y = -dependencyBehavior.topAndBottomOffset.toFloat()

                        // The footer's untranslated bottom plus that distance is exactly the
                        // screen bottom, so translating by y keeps it at the screen edge.
                        if (footerBottomViewPositionY - footerTranslationY + y == screenHeight.toFloat()) {
                            // already was moved to the top of the screen. so it will visually displayed completely even this the end of the list
                            setupVerticalMeasurements(recycler, y)
                            return
                        }

                        // With the recycler bottom at 1800, the footer bottom at 1500, no
                        // translation and padding 20, 1800 - 1520 = 280 moves the footer down 280
                        // px; a negative result is clamped to 0.
                        val newYUnderRecycler = recyclerBottomViewPositionY - (footerBottomViewPositionY + additionBottomPadding - footerTranslationY)
                        val yToSet = max(0.0f, newYUnderRecycler)
                        setupVerticalMeasurements(recycler, yToSet)
                    }
                }
                return
            }
        }
    }


    /**
     * True when the footer ends at or above the list's bottom edge, or has already been translated
     * and may need moving back.
     */
    open fun applyChanges(recycler: RecyclerView): Boolean {
        getFooterView(recycler)?.let {
            val footerBottomViewPositionY = it.getViewBottomPositionY()
            val footerTranslationY = it.translationY
            val recyclerBottomViewPositionY = recycler.getViewBottomPositionY()

            return footerBottomViewPositionY <= recyclerBottomViewPositionY || footerTranslationY != 0F
        }

        return false
    }

    /**
     * Move footer view with translation.
     */
    open fun setupVerticalMeasurements(recycler: RecyclerView, yToSet: Float) {
        // Only the translation changes, so the layout position and the values measured above stay
        // the same.
        getFooterView(recycler)?.let { footer ->
            footer.translationY = yToSet
        }
    }

    /**
     * Checks are need to apply changes on view.
     * //1) footer first row item has to be shown
     * //2) only in case footer visually should be displayed completely
     */
    open fun needToSetupVerticalMeasurements(recycler: RecyclerView): Boolean {
        // Both conditions must hold: item 0 is fully visible, meaning the content fits, and the
        // footer is visible.
        if (!isFirstViewVisible(recycler) ||
            !isFooterFullVisible(recycler)) return false

        return true
    }

    /**
     * The last attached child view, or null when the list has no children.
     */
    fun getFooterView(recycler: RecyclerView): View? =
        recycler.getChildAt(recycler.childCount - 1)

    /**
     * Bottom edge of the view in screen coordinates.
     */
    fun View.getViewBottomPositionY(): Int {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return location[1] + height
    }

    private fun isFooterFullVisible(recyclerView: RecyclerView): Boolean {
        // For a grid, when the last completely visible child is not a footer, the last partly
        // visible one is tried; other layout managers give -1 and so false.
        val lastCompletelyVisibleItemPosition = when (val layoutManager = recyclerView.layoutManager) {
            is GridLayoutManager -> {
                var lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                if (recyclerView.getChildAt(lastCompletelyVisibleItemPosition) !is FooterBarLayout) {
                    lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                }
                lastCompletelyVisibleItemPosition
            }

            is LinearLayoutManager -> {
                layoutManager.findLastCompletelyVisibleItemPosition()
            }

            else -> -1
        }

        if (lastCompletelyVisibleItemPosition == -1) return false
        return recyclerView.getChildAt(lastCompletelyVisibleItemPosition) is FooterBarLayout
    }

    private fun isFirstViewVisible(recyclerView: RecyclerView): Boolean {
        val firstCompletelyVisibleItemPosition = when (val layoutManager = recyclerView.layoutManager) {
            is GridLayoutManager -> layoutManager.findFirstCompletelyVisibleItemPosition()
            is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findFirstCompletelyVisibleItemPosition()
            else -> -1
        }

        // Only position 0 fully visible counts; -1, meaning none or an unsupported layout manager,
        // gives false.
        return 0 == firstCompletelyVisibleItemPosition
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(listener)
        // The layout itself is left out of accessibility handling.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        screenHeight = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.height
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops pre-draw callbacks once the view is off the window.
        viewTreeObserver.removeOnPreDrawListener(listener)
    }

    fun setDependantChildView(dependantChildView: View) {
        this.dependantChildView = dependantChildView
        reset()
    }

    /**
     * The app bar must have CoordinatorLayout.LayoutParams, or the cast throws. Its own behavior
     * is reused when present, and the behavior is written back so that the default one is
     * installed when none was set.
     */
    fun setDependency(dependency: AppBarLayout) {
        this.dependency = dependency
        (dependency.layoutParams as LayoutParams).let { params ->
            (params.behavior as AppBarLayout.Behavior?)?.let {
                dependencyBehavior = it
            }
            dependencyBehavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return enableScroll
                }
            })
            params.behavior = dependencyBehavior
        }
        reset()
    }

    /**
     * Drag stays enabled until the next NestedScrollView pass recomputes it.
     */
    private fun reset() {
        childViewPrepared = false
        enableScroll = true
    }
}
