package com.bralevo.unified.footer.delegate

import android.widget.TextView
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.SntpClientWrapper
import com.bralevo.unified.utils.Logger
import java.util.Calendar
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Sets the footer text with each [FooterDelegate.EXTERNAL_SERVICE_YEAR_PLACEHOLDER] replaced by the current year that
 * the time server (the string setting sntp_server_host) gives; without an answer, by the device's year.
 */
internal class FooterYearUpdate(
    private val ioContext: CoroutineContext,
    private val logger: Logger,
    private val textView: TextView,
    private val text: String,
    @Suppress("UNUSED_PARAMETER") delegate: FooterDelegate
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val host = textView.context.getString(R.string.sntp_server_host)
        val time = withContext(ioContext) { SntpClientWrapper().requestTime(host) }
        if (time == null) logger.w("FooterYearUpdate", "No time from $host; the device's year is shown")
        val year = Calendar.getInstance().apply { time?.let { timeInMillis = it } }.get(Calendar.YEAR)
        val replaced = text.replace(Regex(Pattern.quote(FooterDelegate.EXTERNAL_SERVICE_YEAR_PLACEHOLDER)), year.toString())
        textView.text = AndroidUtils.fromHtml(replaced)
    }
}
