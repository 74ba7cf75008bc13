package com.bralevo.unified.header

import android.content.Context
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication

/** The app's middle layer, which the application holds. */
internal fun createMiddleLayer(context: Context): MiddleLayer = (context.applicationContext as LobbyApplication).middleLayer
