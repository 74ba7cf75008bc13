package com.bralevo.unified.header

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.bralevo.unified.R

/**
 * The bar under the header. In the header's former look it carries the search button.
 */
class SubHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val searchButton = TextView(context).apply {
        setText(R.string.header_search)
        setTextColor(context.getColor(R.color.header_text_color))
        visibility = GONE
    }

    init {
        addView(searchButton)
    }

    fun hideSearchButton() {
        searchButton.visibility = GONE
    }
}
