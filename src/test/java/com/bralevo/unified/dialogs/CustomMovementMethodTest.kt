package com.bralevo.unified.dialogs

import android.content.Context
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.HtcmdCommandManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// Real text measuring, so that a tap finds the link under it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomMovementMethodTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val clickedUrls = mutableListOf<String>()
    private val clickedTemplates = mutableListOf<String>()
    private val openedGames = mutableListOf<String?>()
    private val commands = HtcmdCommandManager().apply {
        registerCommandHandler("command", object : HtcmdCommandHandler {
            override fun onCommand(command: Htcmd) { openedGames += command.get("openGame") }
        })
    }
    private val textView = TextView(context).apply {
        text = Html.fromHtml("Read the <a href=\"https://site.test/terms\">terms</a> or the " +
            "<a href=\"https://site.test/{lang}/faq\">questions</a> or <a href=\"htcmd:command?openGame=slots\">play</a>",
            Html.FROM_HTML_MODE_LEGACY)
        movementMethod = CustomMovementMethod.Builder()
            .withUrlClickListener { clickedUrls += it }
            .withUrlTemplateClickListener { clickedTemplates += it }
            .apply {
                commandManager = commands
                htcmdUrlAdapter = Html5HtcmdConfigUrlAdapter(null)
            }
            .build()
        measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    private fun tap(word: String) {
        val offset = textView.text.indexOf(word) + 1
        val layout = textView.layout
        val x = layout.getPrimaryHorizontal(offset) + textView.totalPaddingLeft + 1
        val y = layout.getLineTop(layout.getLineForOffset(offset)) + textView.totalPaddingTop + 1F
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)
        textView.movementMethod.onTouchEvent(textView, textView.text as Spannable, event)
    }

    @Test
    fun clickedLinksGoToTheirListenersAndCommandsToTheCommandManager() {
        tap("terms")
        tap("questions")
        tap("play")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("https://site.test/terms"), clickedUrls)
        assertEquals(listOf("https://site.test/{lang}/faq"), clickedTemplates)
        assertEquals(listOf("slots"), openedGames)
    }
}
