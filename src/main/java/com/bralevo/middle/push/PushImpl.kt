package com.bralevo.middle.push

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.BuildConfig
import com.bralevo.middle.Lobby

/**
 * Push messages come through an outside push SDK (Urban Airship, Xtremepush, Other Levels); this
 * build enables none of them, so there is nothing to register.
 */
class PushImpl(context: Context) : Push {

    /** The middle layer builds it with the lobby, which shows nothing for the push services built in here. */
    constructor(lobby: Lobby, context: Context) : this(context)

    var isRegistered = false
        private set

    override fun init() {
        isRegistered = BuildConfig.IS_URBANAIRSHIP_ENABLED || BuildConfig.IS_XTREMEPUSH_LIB_ENABLED ||
            BuildConfig.IS_OTHERLEVELS_LIB_ENABLED
    }

    override fun onConfigurationChanged(newConfig: Configuration, activity: FragmentActivity) {
        // No push SDK shows anything that follows the configuration.
    }
}
