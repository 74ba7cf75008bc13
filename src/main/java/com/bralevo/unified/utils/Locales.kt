package com.bralevo.unified.utils

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/** The locale of the language the app shows, which the app sets on its resources. */
fun Context.getAppLangLocale(): Locale = ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()
