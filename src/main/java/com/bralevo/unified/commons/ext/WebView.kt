package com.bralevo.unified.commons.ext

import android.webkit.WebView

/** Runs js in the page loaded, ignoring its result. Call on the main thread. */
fun WebView.executeJs(js: String) = evaluateJavascript(js, null)
