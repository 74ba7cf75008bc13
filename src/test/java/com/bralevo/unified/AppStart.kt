package com.bralevo.unified

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.bralevo.middle.features.fragmentscope.FragmentScopeHelper
import com.bralevo.stubs.bingo.BingoServer
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.splashscreen.SplashScreenActivity
import com.bralevo.unified.sportswrapper.BaseSportsWrapperFragment
import com.bralevo.unified.sportswrapper.BaseSportsWrapperPresenter
import com.bralevo.unified.sportswrapper.SportsReady
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/**
 * The host's part of a start, Robolectric standing for the device: the stand-in servers on the ports the
 * configuration names (the platform's left out when it is down), the location permission granted and a position
 * inside the allowed area, and each screen the app starts created in turn, as the system would.
 */
class AppStart(configFolder: File = ConfigServer.defaultFolder(), platformUp: Boolean = true) : AutoCloseable {
    val app = RuntimeEnvironment.getApplication() as LobbyApplication
    /** The platform stand-in, whose back office a test may act as; null when it is down. */
    val platform = if (platformUp) PlatformServer(PlatformServer.defaultDataFile(), socketPort = 18181, httpPort = 18182) else null
    private val servers = listOfNotNull(ConfigServer(configFolder, 18180), platform, BingoServer(BingoServer.defaultDataFile(), 18184))
    private val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7357; longitude = -74.1724 }

    /** The screens started and not yet gone, the front one last, each with whether it was started for a result. */
    private val screens = ArrayDeque<Pair<ActivityController<out Activity>, Boolean>>()

    /** What the app handed on to other apps (a browser, a chooser), as the system would take it. */
    val handedOn = mutableListOf<Intent>()

    /** The screen in front. */
    val activity: Activity
        get() = screens.last().first.get()

    init {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // a fresh process: androidx keeps the first application's view model factory for the process's life, which here
        // would hand an earlier test's app to this one's view models
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // a fresh device: no cookies left by an earlier test's app (Robolectric keeps the web cookie store)
        CookieManager.getInstance().removeAllCookies(null)
        // and none of the parts of the lobby an earlier test's player entered (kept for the process's life)
        FragmentScopeHelper.clear()
        // nor the sportsbook an earlier test's app opened: its page, loaded once a process, and the login collector
        BaseSportsWrapperPresenter.job?.cancel()
        BaseSportsWrapperPresenter.job = null
        BaseSportsWrapperPresenter.isFirstLaunch = MutableStateFlow(true)
        @Suppress("UNCHECKED_CAST")
        (BaseSportsWrapperPresenter::class.java.getDeclaredField("_sportsReadyFlow").apply { isAccessible = true }
            .get(null) as MutableStateFlow<SportsReady>).value = SportsReady(false, false)
        BaseSportsWrapperFragment::class.java.getDeclaredField("webView").apply { isAccessible = true }.set(null, null)
        // nor the folders androidx's FileProvider found for an earlier test's app
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // a device's free storage, for the games it downloads
        ShadowStatFs.registerStats(app.getExternalFilesDir(null) ?: app.filesDir, 100_000, 100_000, 100_000)
    }

    /** Starts the launcher as a player does and runs until [until] holds, or nothing new has started for [quietMillis]. */
    fun launch(quietMillis: Long = 5_000, until: (Activity) -> Boolean = { false }): Activity {
        // what the app posted while it was created runs before its first screen, as the device's main thread would run it
        // (the middle layer's listeners start there, before the launcher connects to the platform)
        shadowOf(Looper.getMainLooper()).idle()
        screens += Robolectric.buildActivity(SplashScreenActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup() to false
        return settle(quietMillis, until)
    }

    /**
     * Runs the main looper, the device's position reported: each screen started is created in front of the one that
     * started it, and a finished front screen goes, its result handed to the one under it, which comes back.
     */
    fun settle(quietMillis: Long = 5_000, until: (Activity) -> Boolean = { false }): Activity {
        var quietSince = System.currentTimeMillis()
        val deadline = quietSince + 90_000
        while (!until(activity) && System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < deadline) {
            here.time = System.currentTimeMillis()
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
            // The device's clock runs as the real one does, so delays and animations end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (changeScreens()) quietSince = System.currentTimeMillis()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun changeScreens(): Boolean {
        val front = shadowOf(activity)
        val next = front.nextStartedActivity
        if (next != null && next.component?.packageName != app.packageName) {
            handedOn += next
            return true
        }
        if (next != null) {
            val forResult = front.nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }?.intent?.filterEquals(next) == true
            screens.last().first.pause()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            screens.filter { it.first.get().isFinishing }.forEach { screens.remove(it); it.first.stop().destroy() }
            screens += Robolectric.buildActivity(type, next).setup() to forResult
            return true
        }
        if (activity.isFinishing && screens.size > 1) {
            val (done, forResult) = screens.removeLast()
            done.pause().stop().destroy()
            val back = screens.last().first
            if (forResult) shadowOf(back.get()).receiveResult(done.get().intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
            back.resume()
            return true
        }
        return false
    }

    /** The launcher run until the lobby shows the stand-in's games. */
    fun toLobby(): Activity = launch(quietMillis = 60_000) { it is MainActivity && find("Fruits") != null }

    /** The system makes the screen in front again, as when the player turns the device; the app runs until [until]. */
    fun recreate(quietMillis: Long = 3_000, until: (Activity) -> Boolean = { false }): Activity {
        screens.last().first.recreate()
        return settle(quietMillis, until)
    }

    /** The player logs in from the lobby's header on the login page, with the platform stand-in's account; the app runs until [until]. */
    fun logIn(until: (Activity) -> Boolean = { it is MainActivity && find("Deposit") != null }): Activity {
        // the page's commands are taken once the login screen has settled
        tap("Log in", quietMillis = 3_000)
        page("htcmd:pageloaded")
        return page("htcmd:login?username=player1&password=Secret-1", quietMillis = 30_000, until = until)
    }

    /** The window in front: the last dialog still showing, else the front screen's. */
    val window: View
        get() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView ?: activity.window.decorView

    /** The texts the player sees in the window in front. */
    fun texts(view: View = window): List<String> = textViews(view).map { it.text.toString() }

    /** The views of the texts the player sees in the window in front. */
    fun textViews(view: View = window): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.takeIf { !it.text.isNullOrBlank() && readable(it) })
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown view with [text] that the player can read, or null. */
    fun find(text: String, view: View = window): View? = when {
        !view.isShown -> null
        view is TextView && view.text?.toString() == text && readable(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(text, view.getChildAt(it)) }
        else -> null
    }

    /** A player's tap on the middle of what shows [text]: the topmost view there that takes taps gets it; then the app runs until [until] holds. */
    fun tap(text: String, quietMillis: Long = 2_000, until: (Activity) -> Boolean = { false }): Activity {
        val view = checkNotNull(find(text)) {
            "No \"$text\" among ${texts()} on ${activity.javaClass.simpleName} ${(activity as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName }}"
        }
        // the player scrolls it into sight first
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        shadowOf(Looper.getMainLooper()).idle()
        // on the part of it in sight
        val seen = Rect().takeIf { view.getGlobalVisibleRect(it) }
        val target = checkNotNull(seen?.let { tappable(view.rootView, it.centerX(), it.centerY()) }) { "\"$text\" takes no tap" }
        target.performClick()
        return settle(quietMillis, until)
    }

    /** A player's tap at ([x], [y]) of the window in front, handed through its views as the device hands it; then the app runs. */
    fun tapAt(x: Int, y: Int, quietMillis: Long = 2_000): Activity {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0).also { window.dispatchTouchEvent(it) }.recycle()
        }
        return settle(quietMillis)
    }

    /**
     * What the web page shown does when it goes to [url] (Robolectric's web view runs no page): the page's web view
     * client is asked, as the device's would be; then the app runs until [until] holds.
     */
    fun page(url: String, quietMillis: Long = 2_000, until: (Activity) -> Boolean = { false }): Activity {
        val webView = checkNotNull(webViews(activity.window.decorView).firstOrNull()) { "No page shown" }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        return settle(quietMillis, until)
    }

    /** The front screen's fragments of type [T]. */
    inline fun <reified T> shown() = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>()

    /** The address the front screen's web page (its one ExternalPageFragment) was asked to load. */
    fun shownPageUrl(): String? {
        val page = shown<ExternalPageFragment>().single()
        return shadowOf(webViews(page.requireView()).first()).lastLoadedUrl
    }

    /** The shown web views in [view], outermost first. */
    fun webViews(view: View = window): List<WebView> = when {
        !view.isShown -> emptyList()
        view is WebView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A text a player could read: it takes room on both sides, is not drawn in a fully transparent colour, and no view
     * in front of it hides its middle.
     */
    private fun readable(view: TextView) = view.width > 0 && view.height > 0 && Color.alpha(view.currentTextColor) > 0 && !covered(view)

    /** Whether [view]'s text stands out from what is drawn behind it: a contrast of 3:1 at least, the least large text is given. */
    fun standsOut(view: TextView): Boolean {
        val behind = colourBehind(view) ?: return Color.alpha(view.currentTextColor) > 0
        val shown = ColorUtils.compositeColors(view.currentTextColor, behind)
        val (light, dark) = listOf(Color.luminance(shown), Color.luminance(behind)).sortedDescending()
        return (light + 0.05) / (dark + 0.05) >= 3
    }

    /** Whether a view drawn in front of [view] (after it or one of its parents, or raised above it) hides its middle. */
    private fun covered(view: View): Boolean {
        val (x, y) = middle(view) ?: return false
        return around(view) { other, inFront -> if (inFront == true) colourAt(other, x, y) else null } != null
    }

    /** The opaque colour drawn behind the middle of [view]: its own background's, else that of what lies under it. */
    private fun colourBehind(view: View): Int? {
        val (x, y) = middle(view) ?: return null
        return colour(view.background) ?: around(view) { other, inFront ->
            when (inFront) {
                null -> colour(other.background)
                false -> colourAt(other, x, y)
                true -> null
            }
        }
    }

    /**
     * The middle of [view] in the window, brought within the part of its parent in sight (a view scrolled out of sight
     * is taken where the player would look for it, at the edge it lies beyond); null when its parent is out of sight.
     */
    private fun middle(view: View): Pair<Int, Int>? {
        val parent = Rect()
        if ((view.parent as? View)?.getGlobalVisibleRect(parent) != true || parent.isEmpty) return null
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return (at[0] + view.width / 2).coerceIn(parent.left, parent.right - 1) to (at[1] + view.height / 2).coerceIn(parent.top, parent.bottom - 1)
    }

    /**
     * The first answer of [ask] for the views around [view], from the nearest out: at each of its parents, the parent's
     * other children, topmost first, told whether each is drawn in front of [view], then the parent itself (told null).
     */
    private fun <T> around(view: View, ask: (View, Boolean?) -> T?): T? {
        var child = view
        while (true) {
            val parent = child.parent as? ViewGroup ?: return null
            val index = parent.indexOfChild(child)
            val others = (0 until parent.childCount).filter { it != index }.sortedWith(compareBy({ parent.getChildAt(it).z }, { it })).reversed()
            for (i in others) {
                val other = parent.getChildAt(i)
                ask(other, other.z > child.z || other.z == child.z && i > index)?.let { return it }
            }
            ask(parent, null)?.let { return it }
            child = parent
        }
    }

    /** The topmost opaque colour that [view], or a view in it, draws at ([x], [y]) of the window, or null. */
    private fun colourAt(view: View, x: Int, y: Int): Int? {
        val bounds = Rect()
        if (!view.isShown || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) return null
        val inner = (view as? ViewGroup)?.let { group -> (group.childCount - 1 downTo 0).firstNotNullOfOrNull { colourAt(group.getChildAt(it), x, y) } }
        return inner ?: colour(view.background)
    }

    /** The colour of a plain opaque background, or null. */
    private fun colour(drawable: Drawable?): Int? = when (drawable) {
        is DrawableContainer -> colour(drawable.current)
        is ColorDrawable -> drawable.color
        is GradientDrawable -> drawable.color?.defaultColor?.takeIf { drawable.alpha == 255 }
        else -> null
    }?.takeIf { Color.alpha(it) == 255 }

    private fun tappable(view: View, x: Int, y: Int): View? {
        if (!view.isShown) return null
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        if (x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return null
        val inner = (view as? ViewGroup)?.let { group -> (group.childCount - 1 downTo 0).firstNotNullOfOrNull { tappable(group.getChildAt(it), x, y) } }
        return inner ?: view.takeIf { it.isClickable }
    }

    /** The app's process ends, as when the player closes it: its screens go, then the servers. */
    override fun close() {
        screens.reversed().forEach { (screen, _) -> runCatching { screen.pause().stop().destroy() } }
        screens.clear()
        // the process-wide lifecycle outlives Robolectric's app here: this app is no longer told of the next one's starts
        ProcessLifecycleOwner.get().lifecycle.removeObserver(app)
        servers.reversed().forEach { it.close() }
    }

    companion object {
        /** A copy of the stand-in's configuration, changed by [edit]. */
        fun configWith(edit: (File) -> Unit): File =
            Files.createTempDirectory("config").toFile().also { ConfigServer.defaultFolder().copyRecursively(it); edit(it) }

        fun File.editJson(path: String, change: JsonObject.() -> Unit) {
            val file = resolve(path)
            val json = JsonParser.parseString(file.readText()).asJsonObject
            json.change()
            file.writeText(json.toString())
        }

        fun File.licenseeSettings(name: String, value: Any) = editJson("brand/index.json") {
            getAsJsonObject("licensee_settings").add(name, JsonParser.parseString(value.toString()))
        }
    }
}
