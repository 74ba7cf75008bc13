package com.bralevo.unified.dialogs.alert

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.utils.Logger
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The work Alert starts for its message: each runs on the alert's scope on the main thread and
// does its waiting elsewhere.

/** An image of the message's html: fetched from [url], set into [urlDrawable], and the text laid out again. */
fun loadImageForSpannable(context: Context, view: TextView, url: String, urlDrawable: Alert.URLDrawable): suspend CoroutineScope.() -> Unit = {
    val bitmap = withContext(Dispatchers.IO) {
        runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.onFailure { Logger.e(exception = it) }.getOrNull()
    }
    if (bitmap != null) {
        urlDrawable.drawable = BitmapDrawable(context.resources, bitmap)
        view.text = view.text
    }
}

/** A templated link of the message: its parameters filled in [context], then opened as the alert's links are. */
fun openUrlTemplate(context: CoroutineContext, logger: Logger, alert: Alert, application: LobbyApplication, template: String?): suspend CoroutineScope.() -> Unit = {
    if (template != null) {
        runCatching { withContext(context) { application.middleLayer.urlTemplate.processUrl(null, template, emptyMap()) } }
            .onSuccess { alert.onUrlClicked(it) }
            .onFailure { logger.e(exception = it) }
    }
}
