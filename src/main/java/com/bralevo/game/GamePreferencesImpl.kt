package com.bralevo.game

import android.content.Context
import com.bralevo.unified.commons.GamePreferences

/**
 * The game side's preferences, on the app's context; the interface names no members yet.
 */
class GamePreferencesImpl(private val context: Context) : GamePreferences
