package com.bralevo.unified

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (README): the app as its manifest gives it, started from its launcher by [AppStart] until it
 * settles; then the screen shown, its fragments and visible texts are printed and a screenshot is saved
 * (app/target/start.png).
 * Not one of the tests: `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        AppStart().use { report(it.launch(), it.texts()) }
    }

    private fun report(activity: Activity, texts: List<String>) {
        println("== activity: ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { printFragment(it, "  ") }
        println("== visible texts")
        texts.forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Drawn as the device's renderer draws the window.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        // Robolectric draws no frames of its own, so the animations a first frame starts would stay on that frame:
        // after it they are ended, as the device's next frames end them.
        root.draw(Canvas(bitmap))
        endAnimations(root)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val file = File(System.getProperty("basedir") ?: "app", "target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) (0 until view.childCount).forEach { endAnimations(view.getChildAt(it)) }
    }

    private fun printFragment(fragment: Fragment, indent: String) {
        println("${indent}fragment: ${fragment.javaClass.name}${if (fragment.isVisible) "" else " (hidden)"}")
        if (fragment.isAdded) fragment.childFragmentManager.fragments.forEach { printFragment(it, "$indent  ") }
    }
}
