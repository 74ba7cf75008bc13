package com.bralevo.unified.splashscreen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bralevo.unified.AppStart
import com.bralevo.unified.AppStart.Companion.editJson
import com.bralevo.unified.AppStart.Companion.licenseeSettings
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.maintenance.MaintenanceActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher loads the configuration from the stand-in servers and routes on from what it got. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    private var start: AppStart? = null

    @After
    fun tearDown() {
        start?.close()
    }

    /** The app started from its launcher on a copy of the configuration, changed by [edit]; run until it routes on or shows a message. */
    private fun launch(platformUp: Boolean = true, edit: (File) -> Unit = {}): Activity =
        AppStart(AppStart.configWith(edit), platformUp).also { start = it }.launch(quietMillis = 60_000) { it !is SplashScreenActivity || message(it) != null }

    private fun message(activity: Activity) =
        activity.findViewById<TextView>(R.id.splash_message)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun opensTheMainScreenOnceTheConfigurationIsLoaded() {
        assertEquals(MainActivity::class.java, launch().javaClass)
    }

    @Test
    fun opensTheMaintenancePageWhenThePlatformIsDown() {
        val page = "http://127.0.0.1:18180/pages/maintenance.html"
        val activity = launch(platformUp = false) { folder ->
            folder.licenseeSettings("maintenance_page_enabled", true)
            folder.editJson("shared_config.json") { getAsJsonObject("urls_config").getAsJsonObject("urls_mapping").addProperty("maintenance", page) }
        }

        assertEquals(MaintenanceActivity::class.java, activity.javaClass)
        assertEquals(page, activity.intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tellsThePlayerWhenThePlatformCantBeReached() {
        val activity = launch(platformUp = false)

        assertEquals(activity.getString(R.string.splash_cannot_connect), message(activity))
    }

    @Test
    fun stopsWhereTheCountryCantBeToldWithTheLocationCheckOn() {
        // the device's location names no country here
        val activity = launch { it.licenseeSettings("location_check", """{"enabled":true}""") }

        assertEquals(SplashScreenActivity::class.java, activity.javaClass)
        assertEquals(activity.getString(R.string.splash_unknown_country), message(activity))
    }
}
