package com.bralevo.middle.location.strategy

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.bralevo.unified.utils.corouatines.onError
import com.bralevo.unified.utils.corouatines.onSuccess
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The platform's location service, for devices without Google Play services.
 */
class LocationManagerStrategy(val context: Context) : LocationStrategy() {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    override suspend fun getLocation(looper: Looper?): Location = suspendCancellableCoroutine { continuation ->
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            continuation.onError(LocationNotEnabledException())
        } else {
            // A cancelled check (its timeout) stops the request.
            val cancellation = android.os.CancellationSignal().also { signal -> continuation.invokeOnCancellation { signal.cancel() } }
            LocationManagerCompat.getCurrentLocation(
                locationManager, provider, cancellation, ContextCompat.getMainExecutor(context)
            ) { location -> location?.let { continuation.onSuccess(it) } ?: continuation.onError(NoLocationException()) }
        }
    }
}
