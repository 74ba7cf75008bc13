package com.bralevo.unified.footer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.footer.delegate.FooterDelegate
import com.bralevo.unified.utils.corouatines.cancelChildren
import com.bralevo.unified.utils.corouatines.getNewUiScope

/**
 * The footer bar: its content is built by the [FooterDelegate] that the footer style names. A bar inflated from a
 * layout, with no style set, takes the common footer style once it is attached; a detached bar is built again, with
 * the same style, when it is attached again.
 */
open class FooterBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val uiScope = getNewUiScope()
    private var footerDelegate: FooterDelegate? = null
    private var footerStyle: Style? = null

    init {
        orientation = VERTICAL
    }

    fun setFooterStyle(style: Style?) {
        footerStyle = style
        footerDelegate?.recycleView()
        uiScope.cancelChildren()
        removeAllViews()
        footerDelegate = FooterDelegate.create(this, style, uiScope)?.also { it.initializeView() }
        visibility = if (footerDelegate?.isVisible == true) VISIBLE else GONE
    }

    fun setVisibleOnCurrentScreen(visible: Boolean) {
        visibility = if (visible && footerDelegate?.isVisible != false) VISIBLE else GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (footerDelegate == null) setFooterStyle(footerStyle)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        uiScope.cancelChildren()
        footerDelegate?.recycleView()
        footerDelegate = null
    }
}
