/*
 * Helpers for Android apps that check, launch and uninstall packages, read the app's label,
 * flatten a Bundle into a string map, and build a MixPanel connection event from a tracker event's
 * parameters. toMixPanelConnectionEvent reads each field through getParamValue.
 * Utils.resolveRelativePath joins a path onto a base path unless the path already carries a
 * scheme. None of the helpers keep state.
 */
package com.bralevo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.bralevo.middle.analytics.TrackerEvent
import com.bralevo.middle.mixpanel.MixPanelConnectionDetails
import com.bralevo.middle.mixpanel.MixPanelConnectionEvent
import com.bralevo.middle.model.sdk.EventParam
import com.bralevo.middle.model.sdk.ParamValue

fun Context.currentAppPackageTheSame(pkg: String): Boolean =
    applicationContext.packageName == pkg

fun Context.getAppName(): String =
    applicationInfo.loadLabel(packageManager).toString()

/**
 * Null when the key is absent, or when its entry is an EventParam other than a ParamValue.
 */
fun getParamValue(params: Map<String, EventParam>, key: String): String? =
    (params[key] as? ParamValue)?.value

fun Context.isApplicationInstalled(pkg: String): Boolean =
    try {
        // API 33 and up takes PackageInfoFlags, while older versions use the int-flag overload. If
        // either call returns without throwing, the package was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
        } else {
            packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA)
        }
        true
    } catch (exception: PackageManager.NameNotFoundException) {
        false
    }

@Suppress("DEPRECATION")
fun Activity.removeApplication() {
    val intent = Intent(Intent.ACTION_DELETE).apply {
        data = Uri.parse("package:$packageName")
    }
    startActivity(intent)
}

fun Context.startApplication(pkg: String): Boolean =
    try {
        val launchIntent = packageManager.getLaunchIntentForPackage(pkg)
        // Null when pkg has no launcher activity or is not installed, so the result is false and
        // nothing is started.
        if (launchIntent != null) {
            startActivity(launchIntent)
            true
        } else {
            false
        }
    } catch (exception: PackageManager.NameNotFoundException) {
        false
    }

fun Bundle?.toMap(): Map<String, String> {
    val result = HashMap<String, String>()
    this?.apply {
        for (key in keySet()) {
            // getString returns the null default for values that are not Strings, so those keys
            // are dropped along with empty ones. A null Bundle yields an empty map.
            val value = getString(key, null)
            if (!TextUtils.isEmpty(value)) {
                result[key] = value
            }
        }
    }
    return result
}

fun TrackerEvent.toMixPanelConnectionEvent(token: String, casino: String): MixPanelConnectionEvent {
    val event = getParamValue(params, "event")
    val origin = getParamValue(params, "origin")
    // String?.toBoolean is true only for "true" in any letter case, so a missing or different
    // value gives false.
    val result = getParamValue(params, "success").toBoolean()
    // A value that is present but not numeric throws NumberFormatException here, and likewise for
    // version.
    val time = getParamValue(params, "time")?.toLong()
    val version = getParamValue(params, "version")?.toLong()
    val host = getParamValue(params, "targetHost")
    val ip = getParamValue(params, "targetIp")
    val service = getParamValue(params, "targetService")

    val details = MixPanelConnectionDetails(
        app = casino,
        endpoint = origin,
        result = result,
        time = time,
        httpStatus = version,
        targetHost = host,
        targetIp = ip,
        targetService = service,
        appToken = token,
    )
    return MixPanelConnectionEvent(
        name = event,
        details = details,
    )
}

object Utils {

    /**
     * path as is when it is a full address (it has a scheme) or basePath is empty; otherwise
     * path under basePath, joined by one "/". So "/" gives basePath itself.
     */
    fun resolveRelativePath(path: String, basePath: String): String =
        if (basePath.isEmpty() || SCHEME.containsMatchIn(path)) {
            path
        } else {
            // Example: basePath "a/b/" and path "/c" give "a/b/c".
            basePath.trimEnd('/') + "/" + path.trimStart('/')
        }

    /**
     * The pattern is anchored: a letter, then letters, digits, +, . or -, then a colon. So
     * "data:x" counts as having a scheme, but "1a:x" and "/a:b" do not.
     */
    private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")
}
