package com.bralevo.unified.splashscreen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.unified.AppStart
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.maintenance.MaintenanceActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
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
    private fun launch(platformUp: Boolean = true, edit: (File) -> Unit = {}): Activity {
        val folder = Files.createTempDirectory("config").toFile()
        ConfigServer.defaultFolder().copyRecursively(folder)
        edit(folder)
        return AppStart(folder, platformUp).also { start = it }.launch(quietMillis = 60_000) { it !is SplashScreenActivity || message(it) != null }
    }

    private fun File.editJson(path: String, change: JsonObject.() -> Unit) {
        val file = resolve(path)
        val json = JsonParser.parseString(file.readText()).asJsonObject
        json.change()
        file.writeText(json.toString())
    }

    private fun File.licenseeSettings(name: String, value: Any) = editJson("brand/index.json") {
        getAsJsonObject("licensee_settings").add(name, JsonParser.parseString(value.toString()))
    }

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
