package com.bralevo.middle.deviceprint

import android.webkit.WebView
import kotlinx.coroutines.flow.Flow

/** The device fingerprint ("black box") sent with external-token logins. */
interface DevicePrint {

    fun init()

    fun getBlackBox(): String

    /** Lets the library collect the device print on [webView]'s pages, reading the page's [messages]. */
    fun inject(webView: WebView, messages: Flow<String>)
}
