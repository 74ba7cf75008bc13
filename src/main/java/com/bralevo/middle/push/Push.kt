package com.bralevo.middle.push

import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity

/** The push-message service. */
interface Push {

    fun init()

    fun onConfigurationChanged(newConfig: Configuration, activity: FragmentActivity)
}
