package com.bralevo.unified.splashscreen

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralevo.middle.Lobby
import com.bralevo.middle.MiddleLayer
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.maintenance.MaintenanceActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The launcher loads the configuration from the stand-in servers and routes on from what it got. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SplashScreenActivityTest.App::class)
class SplashScreenActivityTest {

    /** Hands the screens the middle layer, as the app's graph does. */
    class App : Application(), HasAndroidInjector {
        lateinit var middleLayer: MiddleLayer
        override fun androidInjector() = AndroidInjector<Any> { (it as SplashScreenActivity).middleLayer = middleLayer }
    }

    private val app = RuntimeEnvironment.getApplication() as App
    private val closing = mutableListOf<AutoCloseable>()

    @After
    fun tearDown() = closing.forEach { it.close() }

    /** Starts the config stand-in on a copy of its data, changed by [edit], and the platform when [platformUp]. */
    private fun servers(platformUp: Boolean = true, edit: (File) -> Unit = {}) {
        val folder = Files.createTempDirectory("config").toFile()
        ConfigServer.defaultFolder().copyRecursively(folder)
        edit(folder)
        // env.json names these ports
        closing += ConfigServer(folder, 18180)
        if (platformUp) closing += PlatformServer(PlatformServer.defaultDataFile(), socketPort = 18181)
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

    /** The launcher, started with the location permissions granted, shown until it routes on or shows a message. */
    private fun launch(): SplashScreenActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.middleLayer = MiddleLayer(app, screens(Lobby::class.java))
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7357; longitude = -74.1724; time = System.currentTimeMillis() }
        val deadline = System.currentTimeMillis() + 60_000
        while (shadowOf(activity).peekNextStartedActivity() == null && message(activity) == null && System.currentTimeMillis() < deadline) {
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return activity
    }

    private fun message(activity: SplashScreenActivity) =
        activity.findViewById<TextView>(R.id.splash_message).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun opensTheMainScreenOnceTheConfigurationIsLoaded() {
        servers()
        val activity = launch()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun opensTheMaintenancePageWhenThePlatformIsDown() {
        val page = "http://127.0.0.1:18180/pages/maintenance.html"
        servers(platformUp = false) { folder ->
            folder.licenseeSettings("maintenance_page_enabled", true)
            folder.editJson("shared_config.json") { getAsJsonObject("urls_config").getAsJsonObject("urls_mapping").addProperty("maintenance", page) }
        }
        val started = shadowOf(launch()).nextStartedActivity

        assertEquals(MaintenanceActivity::class.java.name, started?.component?.className)
        assertEquals(page, started?.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tellsThePlayerWhenThePlatformCantBeReached() {
        servers(platformUp = false)

        assertEquals(app.getString(R.string.splash_cannot_connect), message(launch()))
    }

    @Test
    fun stopsWhereTheCountryCantBeToldWithTheLocationCheckOn() {
        // the device's location names no country here
        servers { it.licenseeSettings("location_check", """{"enabled":true}""") }
        val activity = launch()

        assertEquals(app.getString(R.string.splash_unknown_country), message(activity))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /** The screens' side that the middle layer calls and these tests don't show: it answers with nothing. */
    private fun <T> screens(type: Class<T>): T = type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, method, _ ->
        when {
            method.returnType.isInterface -> screens(method.returnType)
            method.returnType == java.lang.Boolean.TYPE -> false
            else -> null
        }
    })
}
