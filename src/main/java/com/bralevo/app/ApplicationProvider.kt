package com.bralevo.app

import android.app.Activity

/** The application as the screens restart it. */
interface ApplicationProvider {

    fun restartApp(activity: Activity)
}
