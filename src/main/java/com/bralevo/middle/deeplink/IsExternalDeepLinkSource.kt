package com.bralevo.middle.deeplink

import android.content.Intent

/** A deep link comes from outside the app unless the app said otherwise when it opened it. */
fun Intent.isExternalDeepLinkSource(): Boolean = getBooleanExtra(DeepLinkHelper.EXTRA_EXTERNAL_SOURCE, true)
