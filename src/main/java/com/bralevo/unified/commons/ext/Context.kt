/*
 * Context extensions that count the activities able to view a URI, convert dp to pixels via
 * AndroidUtils, and report whether the GPS location provider is enabled.
 */
package com.bralevo.unified.commons.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import com.bralevo.unified.commons.AndroidUtils

@SuppressLint("QueryPermissionsNeeded")
fun Context.countOfIntentCanHandleScheme(uri: String): Int {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // On TIRAMISU and later the query passes MATCH_ALL; older versions pass no flags. The result
    // is the size of the match list, so 0 when nothing matches.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
    } else {
        packageManager.queryIntentActivities(intent, 0)
    }.size
}

fun Context.dpToPixels(dp: Int): Int {
    return AndroidUtils.dpToPixels(this, dp)
}

fun Context.isGPSEnabled(): Boolean {
    // This checks only the GPS provider, so a device with network location alone still returns
    // false.
    return (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
}
