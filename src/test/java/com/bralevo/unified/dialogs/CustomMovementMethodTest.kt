package com.bralevo.unified.dialogs

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// Real text measuring, so that a tap finds the link under it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomMovementMethodTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val clickedUrls = mutableListOf<String>()
    private val clickedTemplates = mutableListOf<String>()
    private val textView = TextView(context).apply {
        text = Html.fromHtml("Read the <a href=\"https://site.test/terms\">terms</a> or the " +
            "<a href=\"https://site.test/{lang}/faq\">questions</a>", Html.FROM_HTML_MODE_LEGACY)
        movementMethod = CustomMovementMethod.Builder()
            .withUrlClickListener { clickedUrls += it }
            .withUrlTemplateClickListener { clickedTemplates += it }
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
    fun clickedLinksGoToTheirListeners() {
        tap("terms")
        tap("questions")

        assertEquals(listOf("https://site.test/terms"), clickedUrls)
        assertEquals(listOf("https://site.test/{lang}/faq"), clickedTemplates)
    }
}
