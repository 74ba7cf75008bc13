package com.bralevo.app

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens: the lobby's screens and the games screen.
 */
abstract class AppStateAwareActivity : AppCompatActivity() {

    /** True for a screen that may show although the middle layer failed to start (the maintenance page). */
    open val ignoreMiddleLayerInitError: Boolean = false
}
