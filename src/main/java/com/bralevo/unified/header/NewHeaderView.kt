package com.bralevo.unified.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevo.unified.R
import com.bralevo.unified.header.HeaderView.Companion.MODE_BACK
import com.bralevo.unified.header.HeaderView.Companion.MODE_LOGO
import com.bralevo.unified.header.HeaderView.Companion.MODE_MENU
import com.bralevo.unified.header.HeaderView.Companion.MODE_SEARCH
import com.bralevo.unified.header.HeaderView.Companion.MODE_TITLE
import com.bralevo.unified.header.HeaderView.Companion.MODE_USER_STATE

/**
 * The lobby's header bar in its current look.
 */
open class NewHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), HeaderView {

    private val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val backButton = button(R.string.header_back) { listener?.onBackClicked() }
    private val menuButton = button(R.string.header_menu) { listener?.onMenuClicked() }
    private val titleView = TextView(context).apply {
        setTextColor(context.getColor(R.color.header_text_color))
        setOnClickListener { listener?.onTitleClicked() }
    }
    private val searchButton = button(R.string.header_search) { listener?.onSearchClicked() }
    override val userStateContainer: ViewGroup = FrameLayout(context)

    private var modes = 0
    private var searchShown = true

    override var title: String? = null
        set(value) {
            field = value
            update()
        }

    override var listener: HeaderView.Listener? = null

    init {
        setBackgroundColor(context.getColor(R.color.header_background_color))
        bar.addView(backButton)
        bar.addView(menuButton)
        bar.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(searchButton)
        bar.addView(userStateContainer)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.header_button_height)))
        update()
    }

    private fun button(text: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(text)
        setTextColor(context.getColor(R.color.header_text_color))
        setPadding(16, 0, 16, 0)
        setOnClickListener { onClick() }
    }

    private fun update() {
        backButton.visibility = visibleIf(modes and MODE_BACK != 0)
        menuButton.visibility = visibleIf(modes and MODE_BACK == 0 && modes and MODE_MENU != 0)
        titleView.text = if (modes and MODE_TITLE != 0 || modes and MODE_LOGO == 0) title else context.getString(R.string.app_name)
        searchButton.visibility = visibleIf(searchShown && modes and MODE_SEARCH != 0)
        userStateContainer.visibility = visibleIf(modes and MODE_USER_STATE != 0)
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    override fun addMode(mode: Int) {
        modes = modes or mode
        update()
    }

    override fun removeMode(mode: Int) {
        modes = modes and mode.inv()
        update()
    }

    override fun setTitleWithMode(title: String?) {
        modes = modes or MODE_TITLE
        this.title = title
    }

    override fun setSearchShown(shown: Boolean) {
        searchShown = shown
        update()
    }

    override fun lockHeaderMenuAndSearch() {
        menuButton.isEnabled = false
        searchButton.isEnabled = false
    }

    override fun unlockHeaderMenuAndSearch() {
        menuButton.isEnabled = true
        searchButton.isEnabled = true
    }

    override fun talkBackTitle() {
        titleView.announceForAccessibility(titleView.text)
    }
}
