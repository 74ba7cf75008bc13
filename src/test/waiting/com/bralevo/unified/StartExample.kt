package com.bralevo.unified

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralevo.stubs.bingo.BingoServer
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.unified.splashscreen.SplashScreenActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (README): the stand-in servers on the ports the configuration names, the app as its manifest
 * gives it, its launcher started as a player starts it, each screen it opens started in turn, until it settles; then
 * the screen shown, its fragments and visible texts are printed and a screenshot is saved (target/start.png).
 * Not one of the tests: `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LobbyApplication::class)
class StartExample {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        ConfigServer(ConfigServer.defaultFolder(), 18180).use {
            PlatformServer(PlatformServer.defaultDataFile(), socketPort = 18181, httpPort = 18182).use {
                BingoServer(BingoServer.defaultDataFile(), 18184).use {
                    // The device: its location permission granted and a position inside the allowed area.
                    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7357; longitude = -74.1724 }
                    var activity: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java,
                        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
                    var quietSince = System.currentTimeMillis()
                    val deadline = quietSince + 90_000
                    while (System.currentTimeMillis() - quietSince < 5_000 && System.currentTimeMillis() < deadline) {
                        here.time = System.currentTimeMillis()
                        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
                        shadowOf(Looper.getMainLooper()).idle()
                        val next = shadowOf(activity).nextStartedActivity
                        if (next?.component != null) {
                            @Suppress("UNCHECKED_CAST")
                            val type = Class.forName(next.component!!.className) as Class<Activity>
                            activity = Robolectric.buildActivity(type, next).setup().get()
                            quietSince = System.currentTimeMillis()
                        }
                        Thread.sleep(50)
                    }
                    shadowOf(Looper.getMainLooper()).idle()
                    report(activity)
                }
            }
        }
    }

    private fun report(activity: Activity) {
        println("== activity: ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { printFragment(it, "  ") }
        println("== visible texts")
        texts(activity.window.decorView).forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun printFragment(fragment: Fragment, indent: String) {
        println("${indent}fragment: ${fragment.javaClass.name}${if (fragment.isVisible) "" else " (hidden)"}")
        if (fragment.isAdded) fragment.childFragmentManager.fragments.forEach { printFragment(it, "$indent  ") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
