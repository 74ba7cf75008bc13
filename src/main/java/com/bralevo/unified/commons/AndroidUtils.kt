/*
 * Collects stateless Android helpers in one object: screen and density math, keyboard control,
 * network and storage queries, package and resource lookups, HTML-to-Spanned conversion, file
 * copying, intent launching and parsing of deep-link query parameters. Nearly every function takes
 * a Context, View or Activity and reads system services or Resources on each call instead of
 * caching them. The only shared state is a lazily compiled HTML regex, a main-looper Handler and a
 * model-to-density map. Several helpers call one another: the URL openers fall back from the
 * in-app web view to the external browser, the gradient setter reuses the percent converter, and
 * the resource lookups route through getResourceIdByName.
 */
package com.bralevo.unified.commons

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.storage.StorageManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.ImageView

import androidx.annotation.AnyRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity

import com.bralevo.native_updater.NativeUpdater
import com.bralevo.unified.commons.analytics.SimpleStatistics
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.text.EllipsizeLineSpan
import com.bralevo.unified.utils.Logger
import com.bralevo.utils.LanguageUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import java.util.zip.ZipFile

import org.java_websocket.util.Base64
import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so every member is reached through the single AndroidUtils instance and the
 * constants declared at the bottom can be used from anywhere.
 */
object AndroidUtils {
    const val NEXUS_6P_MODEL = "Nexus 6P"
    const val SAMSUNG_S8_MODEL = "SM-G950F"
    /**
     * Maps a Build.MODEL string to the densityDpi value that changeLocalization writes into the
     * configuration. Models that are not listed keep their own density.
     */
    val awesomeDevices: Map<String, Int> = object : HashMap<String, Int>() {
        init {
            put("Nexus 5X", 480)
            put(NEXUS_6P_MODEL, 640)
        }
    }

    /**
     * Compiled only when hasHTMLTags first runs, then reused for every later call.
     */
    private val pattern by lazy { Pattern.compile(AndroidUtils.HTML_PATTERN) }

    /**
     * Reads Resources.getSystem(), so the value comes from the system-wide metrics rather than
     * from an app Context's resources.
     */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Walks the ContextWrapper chain through baseContext until it reaches an Activity. The loop
     * stops at the first context that is not a wrapper, and null is returned in that case, for
     * example for a context whose chain holds no Activity.
     */
    fun getContextActivity(context: Context): Activity? {
        var currentContext = context
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return null
    }

    /**
     * Resolves the host through InetAddress. It returns the textual address, or "" when the lookup
     * throws or yields no address.
     */
    suspend fun getIpAddress(url: String?): String {
        return try {
            InetAddress.getByName(url).hostAddress ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Gives "wifi" for a Wi-Fi network and the subtype name reported by NetworkInfo for a mobile
     * one. Any other transport type, or no active and connecting network, gives "unknown".
     */
    fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                return "wifi"
            } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                return activeNetwork.subtypeName
            }
        }
        return "unknown"
    }

    /**
     * Width of the default display in pixels, read from a fresh DisplayMetrics filled by the
     * WindowManager.
     */
    fun getWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    /**
     * Same approach as getWidth, but it returns the height in pixels.
     */
    fun getHeight(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * Width and height joined by "x"; a 1080 by 1920 display gives "1080x1920".
     */
    fun getResolution(context: Context): String = "${getWidth(context)}x${getHeight(context)}"

    /**
     * Does nothing for a null view. Focus is requested before the forced toggle so that the
     * keyboard opens for this view.
     */
    fun showKeyboard(v: View?) {
        if (v == null) {
            return
        }
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        v.requestFocus()
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Hides the keyboard using the view's window token. The flag 0 means no extra hide conditions.
     */
    fun hideKeyboard(v: View?) {
        if (v == null) {
            return
        }
        val imm =
            v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Runs the same hide call for each given view, using one InputMethodManager taken from the
     * passed context.
     */
    fun hideSoftKeyboard(context: Context, vararg views: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        for (view in views) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Looks up the package com.android.vending. The result is true only when the package exists
     * and its label is anything other than "Market"; a missing package gives false.
     */
    fun isGooglePlayInstalled(context: Context): Boolean {
        val pm = context.packageManager
        val src: Boolean = try {
            val applicationInfo = pm.getPackageInfo("com.android.vending", 1).applicationInfo
            applicationInfo.loadLabel(pm) as String != "Market"
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return src
    }

    /**
     * Direct lookup by package name: true if getPackageInfo succeeds, false on
     * NameNotFoundException.
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(packageName, 1)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Passes the install straight to NativeUpdater.
     */
    fun installApk(apkFile: File, context: Context) {
        NativeUpdater.installApk(apkFile, context)
    }

    /**
     * Also delegates to NativeUpdater, through installApplication.
     */
    fun installApplication(application: File, context: Context) {
        NativeUpdater.installApplication(application, context)
    }

    /**
     * Replaces any file of the same name in the app's private files directory with a copy of
     * source. Open and copy errors are logged, not thrown, so the returned File can point at a
     * missing or partial copy. The copy is made readable by everyone and writable by the owner
     * only.
     */
    fun copyFileToInternalMemory(source: File, context: Context): File {
        context.deleteFile(source.name)

        try {
            FileInputStream(source).use { fIn ->
            context.openFileOutput(source.name, Context.MODE_PRIVATE).use { masterStream ->

            var bytesRead: Int
            // The data is copied in 1 KB chunks.
            val buffer = ByteArray(1024)

            while (true) {
                bytesRead = fIn.read(buffer)

                // read returns -1 at end of stream. Treating 0 as the end as well ends the loop on
                // that value too.
                if (bytesRead <= 0) {
                    break
                }

                masterStream.write(buffer, 0, bytesRead)
            }

            masterStream.flush()

            fIn.close()
            masterStream.close()
            }
            }
        } catch (e: FileNotFoundException) {
            Logger.e("FileNotFoundException", Log.getStackTraceString(e))
        } catch (e: IOException) {
            Logger.e("IOException", Log.getStackTraceString(e))
        }

        // The path is built from filesDir and the source name, because openFileOutput writes
        // there.
        val copy = File(context.filesDir, source.name)
        copy.setReadable(true, false)
        copy.setWritable(true, true)

        return copy
    }

    /**
     * Accepts raw base64 or a data URL: a leading "data:application/pdf;base64," prefix is removed
     * before decoding. MODE_PRIVATE truncates, so an existing file of the same name is
     * overwritten, and IO errors reach the caller.
     */
    @Throws(IOException::class)
    fun copyPDFToInternalMemory(context: Context, base64PDF: String, fileName: String) {
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
            it.write(
                Base64.decode(
                    base64PDF.replaceFirst(
                        "^data:application/pdf;base64,".toRegex(),
                        ""
                    ), 0
                )
            )
            it.flush()
        }
    }

    /**
     * Scans the full installed-application list and compares package names, unlike isInstalled,
     * which asks for one package directly.
     */
    fun isPackageInstalled(context: Context, packagename: String): Boolean {
        val pm = context.packageManager
        val appList = pm.getInstalledApplications(0)
        for (aInfo in appList) {
            if (aInfo.packageName == packagename) {
                return true
            }
        }
        return false
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    fun dpToPixels(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getPixelDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getScaledDensity(context: Context): Float {
        return context.resources.displayMetrics.scaledDensity
    }

    /**
     * Truncates toward zero. For example, 27 px at density 2.625 gives 10.28, which becomes 10.
     */
    fun pixelsToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).toInt()

    /**
     * Fills metrics from the default display of the context's WindowManager.
     */
    fun getDisplayMetrics(context: Context): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val displayManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        displayManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * Same as the Context overload, but it uses the Activity's own WindowManager.
     */
    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * Integer math in the order blocks/1024, then times blockSize, then /1024. For example,
     * 1,000,000 free blocks of 4096 bytes give 976 × 4096 / 1024 = 3904 MB.
     */
    @SuppressLint("NewApi")
    fun getAvailableFreeSpaceInternalInMegabytes(file: File): Long {
        val bytesAvailable: Long
        val stat = StatFs(file.path)
        bytesAvailable = stat.availableBlocks.toLong() / 1024
        return bytesAvailable * stat.blockSize.toLong() / 1024
    }

    @SuppressLint("NewApi")
    fun getAvailableFreeSpaceInternal(file: File): Long {
        val stat = StatFs(file.path)
        val bytesAvailable: Long = stat.blockSize.toLong()
        return stat.availableBlocks * bytesAvailable
    }

    /**
     * Sums file lengths recursively through subdirectories. The directory must be non-null, and a
     * listFiles failure counts as an empty folder, contributing 0.
     */
    fun getFolderSize(directory: File?): Long {
        val files = directory!!.listFiles() ?: arrayOf<File>()
        var size = 0L
        for (file in files) {
            size += if (file!!.isFile) file.length() else getFolderSize(file)
        }
        return size
    }

    /**
     * Blank or null input gives an empty SpannedString. Newlines become <br> because HTML parsing
     * would otherwise collapse them. On API 24 and later, HtmlCompat separates list items with
     * line breaks. Finally, each link whose own raw tag contains text-decoration:none gets a span
     * that turns the underline off.
     */
    fun fromHtml(source: String?, imageLoader: Html.ImageGetter? = null): Spanned {
        if (source == null || source.isBlank()) {
            return SpannedString("")
        }
        val htmlString = source.replace("\n", "<br>")

        @Suppress("DEPRECATION")
        val mainHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, imageLoader, null)
        } else {
            Html.fromHtml(htmlString, imageLoader, null)
        }

        // A cheap check on the whole string, so the span scan runs only when the style appears
        // somewhere.
        if(htmlString.contains("text-decoration:none")) {
            // The cast depends on the parser returning a Spannable, so that spans can be added to
            // the result in place.
            mainHtml as Spannable
            val spans = mainHtml.getSpans(0, mainHtml.length, URLSpan::class.java)
            for(span in spans) {
                if (getRawTag(htmlString, span).contains("text-decoration:none")) {
                    // hides the underline of links styled with text-decoration:none
                    mainHtml.setSpan(object : UnderlineSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }, mainHtml.getSpanStart(span), mainHtml.getSpanEnd(span), 0)
                }
            }
        }
        return mainHtml
    }

    /**
     * Rebuilds the tag text around a link. It finds the first place the span's URL appears in the
     * raw HTML, goes back to the nearest '<', and forward to the next '>'. For <a
     * style="text-decoration:none" href="u">, the whole opening tag is returned. If the URL does
     * not appear verbatim, it returns "", which never matches the style check.
     */
    private fun getRawTag(raw: String, span: URLSpan): String {
        val spanUrl = span.url
        val indexOfSpanUrl = raw.indexOf(spanUrl)
        if (indexOfSpanUrl < 0) {
            return ""
        }
        val startTagIndex = raw.substring(0, indexOfSpanUrl).lastIndexOf('<')
        val endTagIndex = raw.indexOf(spanUrl) + raw.substring(raw.indexOf(spanUrl)).indexOf('>')
        return raw.substring(startTagIndex, endTagIndex + 1)
    }

    /**
     * Copies the boxed list into a primitive array of the same size and order.
     */
    fun intListToArray(colors: List<Int>): IntArray {
        val ret = IntArray(colors.size)
        for (i in ret.indices) {
            ret[i] = colors[i]
        }
        return ret
    }


    /**
     * Zero or negative sizes give "0". Otherwise log base 1024 picks the unit index. For example,
     * 1536 gives log1024 ≈ 1.06, so index 1, and 1536 / 1024 = 1.5, giving "1.5 kB".
     */
    fun readableFileSize(size: Long): String = if (size <= 0) "0" else run {
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Recurses into directories and adds each file whose name ends with the extension to the
     * caller's set. Only the extension is lowercased, so names are matched exactly as stored.
     */
    fun getFilesForExtension(path: File, extension: String, container: MutableSet<File>) {
        if (path.isDirectory) {
            val files = path.listFiles()
            for (child in files) {
                getFilesForExtension(child, extension, container)
            }
        } else if (path.name.endsWith(extension.toLowerCase())) {
            container.add(path);
        }
    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete only removes
     * empty directories. Every path is logged before deletion.
     */
    fun removeDirectory(directoryFile: File?) {
        if (directoryFile == null) return
        if (directoryFile.isDirectory) {
            val files = directoryFile.listFiles()
            for (childFile in files) {
                removeDirectory(childFile)
            }
        }
        Logger.d("DeleteFileUtil", "File:" + directoryFile.absolutePath + " Delete")
        directoryFile.delete()
    }

    /**
     * Manufacturer and model joined by a space.
     */
    val deviceType: String
        get() = Build.MANUFACTURER + " " + Build.MODEL

    /**
     * Language code of the JVM default Locale.
     */
    val deviceLanguage: String
        get() = Locale.getDefault().language

    /**
     * Country code of the default Locale, which can be empty when the locale has no region.
     */
    val deviceCountry: String
        get() = Locale.getDefault().country

    /**
     * Builds a new list on every access, holding the fine and coarse location permissions.
     */
    val requiredPermissions: List<String>
        get() {
            val permissionsList = ArrayList<String>()
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            return permissionsList
        }

    /**
     * Before API 23, permissions are granted at install time, so this returns true. From 23 on, it
     * returns false as soon as any required permission is not granted.
     */
    fun hasAllPermissions(context: Context?): Boolean {
        if (isMarshmallowOrLater()) {
            for (s in requiredPermissions) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        s
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * The smaller screen side in dp. For example, 1080 by 1920 px at density 3.0 gives min(360,
     * 640) = 360.
     */
    fun getSmallestWidth(context: Activity): Float {
        val displayMetrics = DisplayMetrics()
        val width: Int
        val height: Int

        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        width = displayMetrics.widthPixels
        height = displayMetrics.heightPixels

        val widthDp = width / displayMetrics.density
        val heightDp = height / displayMetrics.density

        return if (widthDp < heightDp) widthDp else heightDp
    }

    /**
     * True only for a non-blank URL that starts with the http or https Play Store prefix.
     */
    fun isGooglePlayLink(url: String?): Boolean = !url.isNullOrBlank() &&
                (url.startsWith(PLAY_STORE_URL_PREXIX_HTTP) || url.startsWith(PLAY_STORE_URL_PREXIX_HTTPS))

    /**
     * NEW_TASK is added so the intent can be started from any Context, not only from an Activity.
     */
    fun openInGooglePlay(context: Context, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(url)

        context.startActivity(intent)
    }

    fun isLargeScreen(context: Context): Boolean {
        // The size bits are masked out of screenLayout before comparing them with the LARGE
        // bucket.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Same masking, compared with the XLARGE bucket.
     */
    fun isXlargeScreen(context: Context): Boolean {
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    /**
     * A device counts as a tablet when its layout size is large or extra large.
     */
    fun isTablet(context: Context): Boolean {
        return isXlargeScreen(context) || isLargeScreen(context)
    }

    /**
     * Returns 0 after logging when the package cannot be found.
     */
    fun getVersionCode(context: Context): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        Logger.e(LOG_TAG, "Error", e)
        0
    }

    /**
     * Returns "" after logging on any lookup failure.
     */
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "Error", e)
            ""
        }

    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the given ApplicationInfo.
     */
    fun isDebugEnabled(appInfo: ApplicationInfo): Boolean {
        return (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Broadcasts a legacy launcher install-shortcut intent that starts classToLaunch with
     * ACTION_MAIN. A default-preferences flag, written synchronously with commit after the
     * broadcast, makes later calls return early, so the broadcast goes out at most once while that
     * preference remains.
     */
    fun createShortcut(
        context: Context,
        classToLaunch: Class<out Activity?>?,
        shortcutNameResId: Int,
        iconResId: Int
    ) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        if (sp.getBoolean(SHORTCUT_CREATED, false)) {
            return
        }
        val shortcutIntent = Intent()
        shortcutIntent.setClass(context, classToLaunch!!)
        shortcutIntent.action = Intent.ACTION_MAIN
        val shortcut = Intent()
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(shortcutNameResId))
        val shortcutIconResource =
            Intent.ShortcutIconResource.fromContext(context, iconResId)
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource)
        shortcut.action = "com.android.launcher.action.INSTALL_SHORTCUT"
        context.sendBroadcast(shortcut)
        sp.edit().putBoolean(SHORTCUT_CREATED, true).commit()
    }


    /**
     * Same value as getPixelDensity, but it is read from the Activity's display metrics.
     */
    fun getPixelRatio(activity: Activity): Float {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.density
    }

    /**
     * Returns 0 on any exception instead of logging.
     */
    fun getApplicationVersionCode(context: Context) : Int {
        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(context.packageName, 0).versionCode
        }
        catch (e: Exception) {
            0
        }
    }

    /**
     * Language of the first locale in the resources configuration, which changeLocalization can
     * change.
     */
    fun getApplicationLanguage(context: Context): String {
        return context.resources.configuration.locale.language
    }

    /**
     * Uses the modification time of the classes.dex entry in the installed APK as the build date,
     * formatted as dd/MM/yyyy. Any failure, including a missing entry, leaves the result "".
     */
    fun getDateBuildApplication(context: Context): String {
        var buildDate = ""

        try {
            val x = context.packageManager.getApplicationInfo(context.packageName, 0)
            val zf = ZipFile(x.sourceDir)
            // The entry is read inside use so that the zip file is closed before the timestamp is
            // formatted.
            val ze = zf.use { it.getEntry("classes.dex") }
            buildDate = SimpleDateFormat("dd/MM/yyyy").format(Date(ze.time))
        } catch (ignored: Exception) {
        }

        return buildDate
    }

    /**
     * Makes the declared field accessible and assigns newValue. For a static field the receiver
     * passed to set is ignored. Errors are logged twice, once as a message and once as a stack
     * trace, and are not rethrown.
     */
    fun changePrivateStaticFinalField(
        clazz: Class<*>,
        fieldName: String,
        newValue: Any?
    ) {
        try {
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            field[clazz] = newValue
        } catch (e: Exception) {
            Logger.e(
                "Lib [" + clazz.simpleName + "]",
                "Error changing private field '$fieldName' to '$newValue'", e
            )
            Logger.e(
                "Lib [" + clazz.simpleName + "]",
                Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Instance variant of the same reflection write. The value is set on the given instance, and
     * errors are only logged.
     */
    fun changePrivateFinalField(
        instance: Any?,
        clazz: Class<*>,
        fieldName: String,
        newValue: Any?
    ) {
        try {
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            field[instance] = newValue
        } catch (e: Exception) {
            Logger.e(
                "Lib [" + clazz.simpleName + "] Error changing private field",
                "Error changing private field '$fieldName' to '$newValue'", e
            )
            Logger.e(
                "Lib [" + clazz.simpleName + "]",
                Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Returns whether any activity can VIEW the URL, and starts it only when one can. When the
     * context unwraps to an Activity, that Activity launches it. Otherwise NEW_TASK is added,
     * because a non-Activity context needs it to start an activity.
     */
    fun handleWebViewScheme(context: Context, url: String?): Boolean {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val canHandle = view.resolveActivity(context.packageManager) != null
        if (canHandle) {
            val activity = getContextActivity(context)
            if (activity != null) {
                activity.startActivity(view)
            } else {
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(view)
            }
        }

        return canHandle
    }

    /**
     * Makes a dialog with no title, a transparent window background, and no dismiss on outside
     * touch. A window is assumed to exist after construction.
     */
    fun createDialog(activity: Activity, themeId: Int): Dialog {
        val dialog = Dialog(activity, themeId)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Null or empty input gives an empty array; otherwise the values are copied in order.
     */
    fun convertToFloatArray(list: List<Float>?): FloatArray {
        if (list == null || list.isEmpty()) {
            return FloatArray(0)
        }
        val result = FloatArray(list.size)
        list.forEachIndexed { i, item -> result[i] = item }
        return result
    }

    /**
     * Compares the current thread's looper with the main looper; a thread with no looper gives
     * false.
     */
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Trims the common indent, then attaches an EllipsizeLineSpan to each match of ".*\n". Since
     * '.' does not cross newlines, each match is one line including its newline, so a last line
     * without a trailing newline gets no span. The pattern is compiled on every call.
     */
    inline fun String.getEllipsizedSpannable(): SpannableStringBuilder = SpannableStringBuilder(trimIndent()).also {
        val matcher = Pattern.compile(".*\\n", Pattern.CASE_INSENSITIVE).matcher(it)

        while (matcher.find())
            it.setSpan(EllipsizeLineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }

    /**
     * True only when the Wi-Fi NetworkInfo exists and reports both available and connected.
     */
    fun hasWiFiConnection(context: Context):Boolean{
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wiFiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return if (wiFiNetwork != null) {
            wiFiNetwork.isAvailable && wiFiNetwork.isConnected
        } else {
            false
        }
    }

    /**
     * True when either Wi-Fi or mobile passes the same available-and-connected test; other
     * transports are not checked.
     */
    fun hasConnection(context: Context):Boolean{
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wiFiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        return wiFiNetwork != null && wiFiNetwork.isAvailable && wiFiNetwork.isConnected ||

                mobileNetwork != null && mobileNetwork.isAvailable && mobileNetwork.isConnected
    }

    /**
     * Takes the text after the "/android_asset/" marker as the asset name and tries to open it. A
     * failed open means the asset is absent. A failed close is only logged and still counts as
     * present.
     */
    fun assetExists(context: Context, assetPath: String): Boolean {
        val fileName = assetPath.substring(assetPath.indexOf(ASEET_IDENTIFICATOR) + ASEET_IDENTIFICATOR.length)
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(fileName)
        } catch (ignored: IOException) {
            return false
        }

        if (inputStream != null) {
            try {
                inputStream.close()
            } catch (x: IOException) {
                Logger.e(LOG_TAG, "Failed to close stream", x)
            }

        }

        return true
    }

    /**
     * Returns the host part, or "" for anything URL cannot parse, including null.
     */
    fun getHost(url: String?): String {
        return try {
            URL(url).host
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Sets the drawable found by name. An unknown or null name resolves to id 0.
     */
    fun setPlaceholder(view: ImageView, placeholderImage: String?) {
        val imageRes = drawableByName(view.context, placeholderImage)

        view.setImageResource(imageRes)
    }

    /**
     * Looks up a drawable id by name in the app package, returning 0 for a null name or an
     * unmatched one.
     */
    @DrawableRes
    fun drawableByName(context: Context, imageName: String?): Int {
        return imageName?.let {
            return@let context.resources.getIdentifier(imageName, "drawable", context.packageName)
        } ?: 0
    }

    /**
     * Reads a resource by name, with the type chosen by clazz. String looks the name up with type
     * "string". Drawable, Int (read as a color), Float (a dimension) and Boolean use a lookup
     * without a type. A failure leaves defaultValue and logs it, and an unmatched class also
     * returns defaultValue.
     */
    fun <T> getResourceValueByName(
        context: Context,
        name: String,
        clazz: Class<T>,
        defaultValue: T
    ): T {
        var value: Any? = defaultValue
        try {
            if (clazz == String::class.java) {
                value = context.resources
                    .getString(getResourceIdByName(
                        context,
                        name,
                        R.string.commons_res_helper,
                        "string"))
            }
            val id = getResourceIdByName(context, name, R.string.commons_res_helper)
            if (clazz == Drawable::class.java) {
                value = context.resources
                    .getDrawable(id)
            }
            if (clazz == Int::class.java) {
                value = context.resources
                    .getColor(id)
            }
            if (clazz == Float::class.java) {
                value = context.resources
                    .getDimension(id)
            }
            if (clazz == Boolean::class.java) {
                value = context.resources
                    .getBoolean(id)
            }
        } catch (e: Exception) {
            Logger.e(
                LOG_TAG, "Resource [" + name
                        + "] not found in app, using default value [" + defaultValue.toString() + "]"
            )
        }

        return value as T
    }

    fun getResourcesDrawableById(context: Context, id: Int): Drawable {
        return context.resources.getDrawable(id)
    }

    /**
     * Delegates to the four-argument overload with a null type.
     */
    fun getResourceIdByName(
        context: Context,
        itemName: String?,
        anyResourceFromPackage: Int
    ): Int {
        val packageName = context.resources.getResourcePackageName(R.string.commons_res_helper)
        context.resources.getIdentifier(itemName, null, packageName)
        return getResourceIdByName(
            context,
            itemName,
            anyResourceFromPackage,
            null
        )
    }

    /**
     * Resolves the name in the package that owns anyResourceFromPackage. getIdentifier returns 0
     * when nothing matches, and with a null type the name itself must carry the type, as in
     * "string/x".
     */
    fun getResourceIdByName(
        context: Context, itemName: String?,
        anyResourceFromPackage: Int, type: String?
    ): Int {
        val packageName = context.resources.getResourcePackageName(anyResourceFromPackage)
        return context.resources.getIdentifier(itemName, type, packageName)
    }

    fun getResourceStringById(context: Context, id: Int): String {
        return context.resources.getString(id)
    }

    fun getResourceDimensionById(context: Context, id: Int): Int {
        return context.resources.getDimensionPixelSize(id)
    }

    fun getResourceIntegerById(context: Context, id: Int): Int {
        return context.resources.getInteger(id)
    }

    fun getResourceBooleanById(context: Context, id: Int): Boolean {
        return context.resources.getBoolean(id)
    }

    /**
     * Flattens the top-level keys of a JSON object into strings. getString coerces numbers and
     * booleans, and nested objects and arrays come back as their JSON text. Invalid JSON throws
     * JSONException.
     */
    @Throws(JSONException::class)
    fun jsonToMap(t: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        val jObject = JSONObject(t)
        val keysItr = jObject.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            val value = jObject.getString(key)
            map[key] = value
        }
        return map
    }

    /**
     * Null gives an empty map. Every value must be a String, because a missing or non-string value
     * fails the non-null assertion.
     */
    fun bundleToMap(extras: Bundle?): Map<String, String> {
        if (extras == null) {
            return emptyMap()
        }
        val map = HashMap<String, String>()
        val ks = extras.keySet()
        val iterator = ks.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            map[key] = extras.getString(key)!!
        }
        return map
    }

    /**
     * Null in gives null out. Each entry is put as a string extra.
     */
    fun mapToBundle(extras: Map<String, String>?): Bundle? {
        if (extras == null) {
            return null
        }
        val bundle = Bundle()
        for ((key, value) in extras) {
            bundle.putString(key, value)
        }
        return bundle
    }

    /**
     * Mutates the context's resources in place. Any language code containing "zh" maps to
     * Locale.CHINA, and other codes are lowercased into a plain Locale. For models listed in
     * awesomeDevices, densityDpi is also overridden before updateConfiguration applies both
     * changes. A null lang leaves everything unchanged.
     */
    fun changeLocalization(context: Context, lang: String?) {
        var lang = lang
        if (lang == null) {
            return
        }
        val res = context.resources
        val dm = res.displayMetrics
        val conf = res.configuration
        val density = awesomeDevices[Build.MODEL]
        if (density != null) {
            conf.densityDpi = density
        }
        if (lang.contains("zh")) {
            conf.locale = Locale.CHINA
        } else {
            lang = lang.toLowerCase()
            conf.locale = Locale(lang)
        }
        res.updateConfiguration(conf, dm)
    }

    /**
     * Paints a vertical gradient from top to bottom using two array resources. The shader is
     * rebuilt in resize with the view's current height. Percent stops such as [0, 50, 100] become
     * [0, 0.5, 1] through convertToFloatArray.
     */
    fun setGradientBackground(
        view: View,
        argbColorsResId: Int,
        percentsResId: Int
    ) {
        val resources = view.resources
        val factory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(
                    0f, 0f, 0f, height.toFloat(),
                    resources.getIntArray(argbColorsResId),
                    convertToFloatArray(resources.getIntArray(percentsResId)),
                    Shader.TileMode.CLAMP
                )
            }
        }
        val drawable = PaintDrawable().apply {
            shape = RectShape()
            setShaderFactory(factory)
        }
        safeSetBackgroundDrawable(view, drawable)
    }

    /**
     * A null drawable is ignored rather than clearing the background.
     */
    fun safeSetBackgroundDrawable(
        view: View,
        drawable: Drawable?
    ) {
        if (drawable == null) {
            return
        }
        view.background = drawable
    }

    /**
     * Thin wrapper over removeOnGlobalLayoutListener.
     */
    fun safeRemoveOnGlobalLayoutListener(
        observer: ViewTreeObserver,
        listener: ViewTreeObserver.OnGlobalLayoutListener?
    ) {
        observer.removeOnGlobalLayoutListener(listener)
    }

    /**
     * A one-shot listener. It removes itself before calling action, so the action runs once even
     * if the action causes another layout pass.
     */
    fun runOnGlobalLayout(view: View, action: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }

    /**
     * Detaches background callbacks depth-first, and removes a group's children only after they
     * have been processed. The null passed to safeSetBackgroundDrawable leaves the background
     * object itself set.
     */
    fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
            safeSetBackgroundDrawable(view, null)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            view.removeAllViews()
        }
    }

    /**
     * Concatenates lines without separators. A raw file with the lines "a" and "b" gives "ab". The
     * reader is closed even after an IOException.
     */
    fun getStringFromRawId(context: Context, localConfig: Int): String {
        val inputStream = context.resources.openRawResource(localConfig)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val result = StringBuilder()
        try {
            for (line in generateSequence { bufferedReader.readLine() }) {
                result.append(line)
            }
        } catch (ioe: IOException) {
            Logger.e(LOG_TAG, "IOException", ioe)
        } finally {
            bufferedReader.close()
        }

        return result.toString()
    }

    /**
     * Delegates to the platform id generator.
     */
    fun generateViewId(): Int {
        return View.generateViewId()
    }

    /**
     * Uses the platform status_bar_height dimen when it exists, otherwise the library's own
     * default dimen.
     */
    fun getStatusBarHeight(resources: Resources): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(
            if (resourceId > 0) resourceId else R.dimen.header_default_status_bar_height
        )
    }

    /**
     * The top of the window's visible frame, which is 0 when the window draws under the status
     * bar.
     */
    fun getStatusBarHeight(activity: Activity): Int {
        val statusBarHeight = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(statusBarHeight)

        return statusBarHeight.top
    }

    fun buildCookieString(url: String?, name: String?, value: String?): String {
        return "${if (TextUtils.isEmpty(name)) "" else "$name="}$value; domain=${Uri.parse(
            url
        ).host}; path=${Uri.parse(url).path}; secure"
    }

    /**
     * Same unwrapping as getContextActivity, but it stops at a FragmentActivity.
     */
    fun getViewActivity(view: View): FragmentActivity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is FragmentActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Runs the task at once on the main thread; from any other thread it posts the task to the
     * main-looper handler.
     */
    fun runOnUiThread(task: Runnable) {
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            task.run()
        } else {
            handler.post(task)
        }
    }

    /**
     * Starts a VIEW intent only when some activity resolves it, adding NEW_TASK when no Activity
     * is reachable from the context. After the launch, the opening is reported as the
     * "web_page_browser" screen with webPageName, if statistics are given.
     */
    fun openUrlInExternalBrowser(
        context: Context,
        url: String?,
        webPageName: String? = url ,
        simpleStatistics: SimpleStatistics?
    ) {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val canHandle = view.resolveActivity(context.packageManager) != null
        if (canHandle) {
            if (getContextActivity(context) == null) {
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(view)
            simpleStatistics.apply { simpleStatistics?.onScreenOpened("web_page_browser", webPageName) }

        }
    }

    /**
     * An empty URL does nothing. When the context unwraps to an ExternalPageNavigator, the URL and
     * options go to its in-app page. Otherwise it falls back to openUrlInExternalBrowser.
     */
    fun openUrlInWebView(
        context: Context,
        url: String?,
        noHeader: Boolean,
        usePostMessageWrapper: Boolean = false,
        title: String? = null,
        scope: FragmentScope? = null,
        webPageName: String? = url ,
        simpleStatistics: SimpleStatistics?
    ) {
        if (!TextUtils.isEmpty(url)) {
            val activity = AndroidUtils.getContextActivity(context)
            if (activity is ExternalPageNavigator) {
                val urlParams = ExternalPageParams(
                    url = url!!,
                    title = title,
                    isUsePostMessageWrapper = usePostMessageWrapper,
                    fragmentScope = scope)
                (activity as ExternalPageNavigator).openUrl(urlParams,noHeader)

            } else {
                AndroidUtils.openUrlInExternalBrowser(context, url, webPageName, simpleStatistics)
            }
        }
    }

    /**
     * Treats the ints as percentages and divides each by 100, so 25 becomes 0.25.
     */
    fun convertToFloatArray(array: IntArray): FloatArray {
        val floatArray = FloatArray(array.size)
        array.forEachIndexed { index, element -> floatArray[index] = if (element == 0) 0F else element.toFloat() / 100 }
        return floatArray
    }

    /**
     * Each string goes through Color.parseColor, which throws IllegalArgumentException on an
     * unknown format.
     */
    fun parseColors(colorStrings: Array<String>) = IntArray(colorStrings.size).also {
        colorStrings.forEachIndexed { i, clr -> it[i] = Color.parseColor(clr) }
    }

    /**
     * Parses username and token from the intent's data URI into a Params.
     */
    fun parseQuery(intent: Intent): Params = Params(intent)

    /**
     * Makes one request with redirects turned off. It returns the Location header for a 301, 302
     * or 303 response, and the input URL for any other code or on error. Only one hop is resolved,
     * and the connection is always disconnected.
     */
    fun getFinalUrl(certainUrl: String): String {
        var con: HttpURLConnection? = null
        try {
            val url = URL(certainUrl)
            con = url.openConnection() as HttpURLConnection
            con.instanceFollowRedirects = false
            con.connect()
            val resCode: Int = con.responseCode
            if (resCode == HttpURLConnection.HTTP_SEE_OTHER
                || resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode ==
                HttpURLConnection.HTTP_MOVED_TEMP
            ) {
                return con.getHeaderField("Location")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            con?.disconnect()
        }

        return certainUrl
    }

    /**
     * Loads a string in the device language when the licensee's supported list contains it.
     * Otherwise it uses the licensee language, or the default language when none is set. A copied
     * configuration is used so the context's own resources are not changed.
     */
    fun Context.getStringForLicenseeSupportedLanguage(resourceId: Int): String {
        val configuration = Configuration(resources.configuration)
        val deviceLocale = Locale.getDefault().language

        val supportedLanguagesForLicensee = LanguageUtils.supportedLanguageForLicensee

        if (supportedLanguagesForLicensee != null && supportedLanguagesForLicensee.contains(deviceLocale)) {
            configuration.setLocale(Locale(deviceLocale))
        } else {
            val languageForLicensee = LanguageUtils.languageForLicensee
            configuration.setLocale(Locale(languageForLicensee ?: Locale.getDefault().language))
        }

        return createConfigurationContext(configuration).getText(resourceId).toString()
    }

    /**
     * Reads the Settings.Secure ANDROID_ID value for this device.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidDeviceId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Opens this app's system details screen. NEW_TASK is added to the intent.
     */
    fun openApplicationSystemSettings(context: Activity) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}")
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * True when the text contains anything that matches a tag, with quoted attribute values
     * allowed to contain '>'.
     */
    fun hasHTMLTags(text: String?): Boolean {
        return text != null && pattern.matcher(text).find()
    }

    /**
     * Resolves references, because the third argument is true, and returns the value as a float.
     */
    fun getFloatResourceValue(resources: Resources, @AnyRes id: Int): Float {
        val outValue = TypedValue()
        resources.getValue(id, outValue, true)
        return outValue.float
    }

    fun sendLogs(context: Context) {
    }

    /**
     * Joins the name and extension constants, giving "bet-receipt.pdf".
     */
    fun makePDFFileName(): String{
        return "$PDF_FILE_NAME.$PDF_FILE_EXTENSION"
    }

    /**
     * Does nothing if the file is missing. The FileProvider authority is the app package name, so
     * a provider must be declared with that authority. The read grant lets the viewer open the
     * content URI.
     */
    fun openPDFFile(context: Context, file: File) {
        if (file.exists()) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName,
                file
            )
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PDF_FILE_EXTENSION)
            intent.setDataAndType(uri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }

    /**
     * Uses Int math: KB per block times blocks / 1024. For example, 4096-byte blocks and 2,000,000
     * free blocks give 4 × 1953 = 7812 MB.
     */
    fun getFreeMemoryInMb(): Int {
        val stat = StatFs(Environment.getDataDirectory().path)
        val bytesAvailable: Int = stat.blockSize / 1024
        return stat.availableBlocks / 1024 * bytesAvailable
    }

    /**
     * On API 26 and later, asks StorageStatsManager about the primary volume; earlier versions
     * report free space on the filesystem of filesDir.
     */
    fun getFreeMemorySpace(context: Context): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE)
                as StorageStatsManager
            val uuid = getPrimaryStorageUuid(context)
            storageStatsManager.getFreeBytes(uuid)
        } else {
            context.filesDir.freeSpace
        }

    /**
     * Same split as getFreeMemorySpace, but it reports total bytes.
     */
    fun getTotalInternalMemorySize(context: Context): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE)
                as StorageStatsManager
            val uuid = getPrimaryStorageUuid(context)
            storageStatsManager.getTotalBytes(uuid)
        } else {
            context.filesDir.totalSpace
        }

    /**
     * A primary volume with no UUID string is the internal storage, which
     * StorageManager.UUID_DEFAULT names.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getPrimaryStorageUuid(context: Context): UUID {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val uuidStr = storageManager.primaryStorageVolume.uuid
        return if (uuidStr == null) StorageManager.UUID_DEFAULT else UUID.fromString(uuidStr)
    }

    /**
     * Same arithmetic as getFreeMemoryInMb, but it uses the total block count.
     */
    fun getTotalMemoryInMb(): Int {
        val stat = StatFs(Environment.getDataDirectory().path)
        val bytesAvailable: Int = stat.blockSize / 1024
        return stat.blockCount / 1024 * bytesAvailable
    }

    fun isHoneycombOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB

    fun isJellyBeanOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN

    fun isJellyBeanMr2orLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    fun isMarshmallowOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * True when at least one activity matches the intent with the default category.
     */
    fun isActivityForIntentExist(context: Context, intent: Intent): Boolean {
        val activities = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return activities.size > 0
    }

    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    fun isLandscape(context: Context): Boolean = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * True only for the SAMSUNG_S8_MODEL build when the current metrics are exactly 2076 by 1080
     * in either orientation.
     */
    fun isSamsungS8FullScreen(context: Context): Boolean {
        val isFullScreenSamsungS8 = Build.MODEL.equals(SAMSUNG_S8_MODEL)
        val currentDisplayHeight = context.resources.displayMetrics.heightPixels
        val currentDisplayWidth = context.resources.displayMetrics.widthPixels
        return (isFullScreenSamsungS8 && (currentDisplayHeight == 2076 && currentDisplayWidth == 1080 || currentDisplayHeight == 1080 && currentDisplayWidth == 2076)
                )
    }

    /**
     * Divides the short edge by the long one and accepts within 0.01 of 0.75. For example, 1536 by
     * 2048 gives exactly 0.75.
     */
    fun is3x4Device(context: Context): Boolean {
        val metrics = context.resources.displayMetrics
        val longEdge = metrics.heightPixels.coerceAtLeast(metrics.widthPixels)
        val shortEdge = metrics.heightPixels.coerceAtMost(metrics.widthPixels)

        val density = shortEdge.toFloat() / longEdge
        val target = 3F / 4F

        // allowing a deviation of 0.01 from the 3:4 ratio
        return kotlin.math.abs(density - target) <= 0.01
    }

    /**
     * Nullable overload: a null dp gives 0, and otherwise it uses the same rounding as the Int
     * version.
     */
    fun dpToPixels(context: Context, dp: Int?): Int {
        dp ?: return 0
        val metrics = context.resources.displayMetrics
        return (dp * metrics.density + 0.5f).toInt()
    }

    /**
     * Scales by densityDpi/160 and rounds. For example, 10 dp at 420 dpi gives 26.25, which rounds
     * to 26.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        return Math.round(dp.toFloat() * (context.resources.displayMetrics.densityDpi / 160f))
    }

    /**
     * Both fields stay null unless the intent's query contains them, and areValid needs both to be
     * set.
     */
    class Params(params: Intent) {
        var username: String? = null
            private set
        var token: String? = null
            private set

        fun areValid(): Boolean = username != null && token != null

        init{
            parseParams(params)
        }

        private fun parseParams(intent: Intent) {
            Logger.d(LOG_TAG, "reading params from intent $intent")

            val scheme = intent.scheme
            Logger.d(LOG_TAG, "scheme: [$scheme]")

            // Intents without a scheme leave both fields null.
            if (scheme != null) {
                var query: String = ""
                intent.data?.let {
                    query = it.query?: ""
                    Logger.d(LOG_TAG, "query $query")
                }

                if (query != null) {
                    // Pairs that do not split into exactly two parts, like "a" or "a=b=c", are
                    // skipped. Values are used undecoded, and a repeated key keeps its last value.
                    for (param in query.split(Regex("&"))) {
                        val pair = param.split(Regex("="))
                        if (pair.size != 2) {
                            continue
                        }

                        val key = pair[0]
                        val value = pair[1]

                        if (key == Params.USERNAME_KEY) {
                            username = value
                        }

                        if (key == Params.TOKEN_KEY) {
                            token = value
                        }
                    }
                }
            }
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("Params: [username=").append(username).append(" token=").append(
                token
            ).append("]")
            return builder.toString()
        }

        companion object {
            const val USERNAME_KEY = "username"
            const val TOKEN_KEY = "token"
        }
    }

    /**
     * Tag used by every Logger call in this object and in Params.
     */
    val LOG_TAG = AndroidUtils::class.java.simpleName
    const val PLAY_STORE_URL_PREXIX_HTTP = "http://play.google.com/"
    const val PLAY_STORE_URL_PREXIX_HTTPS = "https://play.google.com/"
    const val HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>"
    const val ASEET_IDENTIFICATOR = "/android_asset/"
    const val SHORTCUT_CREATED = "isShortcutCreated"
    const val PDF_FILE_NAME = "bet-receipt"
    const val PDF_FILE_EXTENSION = "pdf"
    private val nextViewId = AtomicInteger(1)
    /**
     * Main-looper handler that runOnUiThread posts tasks to from background threads.
     */
    private val handler = Handler(Looper.getMainLooper())
}
