package com.bralevo.nativeclient.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevo.gameplatform.overlay.view.game.HelpSearchEventListener
import com.bralevo.gameplatform.overlay.view.game.IHelpSearchField
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The search bar over a game's help page: the text typed is looked for in the page, the arrows
 * step through the matches, and the count shows which match is current. Hidden until shown.
 */
class HelpSearchField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), IHelpSearchField {

    private val input = EditText(context)
    private val matches = TextView(context)
    private val previous = Button(context)
    private val next = Button(context)
    private var listener: HelpSearchEventListener? = null

    override val canHide: Boolean
        get() = visibility == VISIBLE

    init {
        gravity = Gravity.CENTER_VERTICAL
        visibility = GONE
        input.setSingleLine()
        input.setHint(R.string.help_search_hint)
        previous.setText(R.string.help_search_previous)
        next.setText(R.string.help_search_next)
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(matches)
        addView(previous)
        addView(next)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    matches.text = ""
                    listener?.clearMatches()
                } else {
                    listener?.findText(s.toString())
                }
            }
        })
        previous.setOnClickListener { listener?.findPrevious() }
        next.setOnClickListener { listener?.findNext() }
    }

    fun applyStyle(style: Style?) = applyBasicStyle(style)

    override fun show() {
        visibility = VISIBLE
        input.requestFocus()
    }

    override fun hide() {
        visibility = GONE
        input.setText("")
    }

    override fun setHelpSearchEventListener(listener: HelpSearchEventListener?) {
        this.listener = listener
    }

    override fun onFindResultReceived(activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean) {
        matches.text = if (numberOfMatches == 0) "0/0" else "${activeMatchOrdinal + 1}/$numberOfMatches"
    }
}
