package com.bralevo.unified.dialogs

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.bralevo.unified.commons.webkit.HtcmdCommandManager
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter

/**
 * Follows the links of a text by handing each clicked link to the listener set for it: a link that
 * the htcmd adapter reads as a command to the command manager, a link with "{placeholder}"s to the
 * url template listener, any other to the url listener. A link with no listener for it opens as
 * LinkMovementMethod opens it.
 */
class CustomMovementMethod private constructor(
    private val urlClickListener: ((String) -> Unit)?,
    private val urlTemplateClickListener: ((String) -> Unit)?,
    private val commandManager: HtcmdCommandManager?,
    private val htcmdUrlAdapter: HtcmdUrlAdapter?,
) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val layout = widget.layout
            val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
            val offset = layout.getOffsetForHorizontal(line, event.x - widget.totalPaddingLeft + widget.scrollX)
            val url = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()?.url
            val command = url?.let { htcmdUrlAdapter?.adapt(it) }
            if (command != null && commandManager != null) {
                Selection.removeSelection(buffer)
                commandManager.handleCommand(command)
                return true
            }
            val listener = if (url != null && PLACEHOLDER.containsMatchIn(url)) urlTemplateClickListener else urlClickListener
            if (url != null && listener != null) {
                Selection.removeSelection(buffer)
                listener(url)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    class Builder {
        var urlClickListener: ((String) -> Unit)? = null
        private var urlTemplateClickListener: ((String) -> Unit)? = null
        var commandManager: HtcmdCommandManager? = null
        var htcmdUrlAdapter: HtcmdUrlAdapter? = null

        fun withUrlClickListener(listener: (String) -> Unit) = apply { urlClickListener = listener }

        fun withUrlTemplateClickListener(listener: (String) -> Unit) = apply { urlTemplateClickListener = listener }

        fun build() = CustomMovementMethod(urlClickListener, urlTemplateClickListener, commandManager, htcmdUrlAdapter)
    }

    private companion object {
        val PLACEHOLDER = Regex("\\{[^}]+\\}")
    }
}
