/*
 * A vertical container that adds one of three bar views, chosen by the configured menu mode, when
 * the vertical tab bar style lists more than one entry. With no style, or one entry or fewer, it
 * hides itself instead. A one-unit divider in the configured colour is always appended after any
 * bar. Inside an AppBarLayout, isSticky decides whether it stays pinned or scrolls away. Saved
 * state wraps the default view state in a Bundle together with the bar's last selected tab
 * position, so tab-direction tracking survives recreation.
 */
package com.bralevo.unified.header.verticalbar

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.appbar.AppBarLayout
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.middle.model.menu.VerticalMenuMode
import com.bralevo.middle.model.menu.menuMode
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.utils.RectangleContainer
import com.bralevo.unified.utils.extentions.parseColor

class VerticalBarContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), RectangleContainer {

    companion object {
        const val LAST_SELECTED_TAB_POSITION = "LAST_SELECTED_TAB_POSITION"
        const val CONTAINER_STATE = "CONTAINER_STATE"
        const val INVISIBLE_PADDING_TOP = 1
        const val INVALID_ITEM = -1
        /**
         * Resolves to position 0, the first item.
         */
        const val TOP_ITEM = INVALID_ITEM + 1
    }

    private val middleLayer: MiddleLayer = (context.applicationContext as LobbyApplication).middleLayer
    private val verticalTabBarMenuStyle: MenuStyle? = middleLayer.repository.menuConfig.verticalTabBarMenuStyle
    /**
     * With no vertical tab bar style configured, the container is treated as sticky.
     */
    val isSticky : Boolean = verticalTabBarMenuStyle?.isSticky ?: true

    private var menuView :BaseVerticalBar? = null

    init {
        orientation = VERTICAL

        if (verticalTabBarMenuStyle != null
            && verticalTabBarMenuStyle.menuContent.orderedContent.size > 1) {
            // A null mode adds no bar, which leaves only the divider.
            middleLayer.repository.menuConfig.verticalTabBarMenuStyle?.menuMode?.menuMode()?.also {
                menuView = when (it) {
                    VerticalMenuMode.TAB_MENU -> TabVerticalBar(context)
                    VerticalMenuMode.TEXT_MENU -> TextBottomIndicatorVerticalBar(context)
                    VerticalMenuMode.BUTTON_MENU -> TextCenterIndicatorVerticalBar(context)
                }
                addView(menuView)
            }
        } else {
            visibility = View.GONE
        }
        val dividerView = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.phone_1dp_h))
            setBackgroundColor(parseColor(verticalTabBarMenuStyle?.dividerBackgroundColor))
        }
        addView(dividerView)
    }

    /**
     * Left and right extend by columnSpace and the bottom by rowSpace. The top is pulled up by
     * rowSpace plus the padding unless autoscroll is off and this is item 0, which gets -1. For
     * example, rowSpace 8 gives a top of -9.
     */
    override fun getOutRect(columnSpace: Int, rowSpace: Int, position: Int): Rect {
        // Set on every call, matching the extra pixel subtracted from the top offset.
        setPadding(0, INVISIBLE_PADDING_TOP, 0, 0)
        return Rect(-columnSpace,
            when (middleLayer.isAutoscrollCategoryEnabled || position != TOP_ITEM) {
                true -> -rowSpace - INVISIBLE_PADDING_TOP
                else -> INVALID_ITEM
            },
            -columnSpace,
            rowSpace)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (layoutParams as? AppBarLayout.LayoutParams)?.apply {
            // NO_SCROLL keeps it pinned; otherwise it scrolls off with the content and reappears
            // on any downward scroll.
            scrollFlags = when (isSticky) {
                true -> AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
                else -> AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // A missing key gives -1, so the next selection counts as a move right.
            menuView?.lastSelectedTabPosition = state.getInt(LAST_SELECTED_TAB_POSITION, INVALID_ITEM)

            // Unwraps the default state stored under CONTAINER_STATE by onSaveInstanceState.
            super.onRestoreInstanceState(state.getParcelable(CONTAINER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            // The position is stored only when a bar exists; restore then falls back to -1.
            menuView?.also {
                putInt(LAST_SELECTED_TAB_POSITION, it.lastSelectedTabPosition)
            }
            putParcelable(CONTAINER_STATE, super.onSaveInstanceState())
        }
    }
}
