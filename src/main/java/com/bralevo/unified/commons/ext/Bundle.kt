package com.bralevo.unified.commons.ext

import android.os.Bundle

fun Bundle.put(key: String, value: Boolean) = putBoolean(key, value)
