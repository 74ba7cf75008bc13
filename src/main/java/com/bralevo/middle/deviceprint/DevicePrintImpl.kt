package com.bralevo.middle.deviceprint

import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.flow.Flow

/**
 * The black box comes from an outside device-print library, which this build leaves out
 * (IS_DEVICE_PRINT_LIB_ENABLED): the black box is empty.
 */
class DevicePrintImpl(context: Context) : DevicePrint {

    override fun init() {
        // No library to start.
    }

    override fun getBlackBox(): String = ""

    override fun inject(webView: WebView, messages: Flow<String>) {
        // No library to collect on the page.
    }
}
