package com.bralevo.middle.push

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.BuildConfig

/**
 * Push messages come through an outside push SDK (Urban Airship, Xtremepush, Other Levels); this
 * build enables none of them, so there is nothing to register.
 */
class PushImpl(context: Context) : Push {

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
