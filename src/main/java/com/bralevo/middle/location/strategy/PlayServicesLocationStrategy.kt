/*
 * Gets a single high-accuracy location fix from the fused provider as a suspending call. It first
 * checks the location settings, and only if that check succeeds does it register the callback for
 * updates. A failed check resumes the coroutine with LocationNotEnabledException. The callback
 * resumes once, on whichever comes first: lost availability or a result. It unregisters itself on
 * both paths.
 */
package com.bralevo.middle.location.strategy

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import com.bralevo.unified.utils.corouatines.onError
import com.bralevo.unified.utils.corouatines.onSuccess

import kotlin.coroutines.suspendCoroutine

class PlayServicesLocationStrategy(val context: Context) : LocationStrategy() {

    private val locationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    @SuppressLint("MissingPermission")
    override suspend fun getLocation(looper: Looper?): Location = suspendCoroutine { continuation ->
        val locationRequest: LocationRequest = LocationRequest.create()
        locationRequest.apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Only one update is requested. The callback still removes itself, because an
            // availability loss can arrive before any fix.
            numUpdates = 1
            interval = 10000L
        }
        val locationCallback = object : LocationCallback() {
            // Both callbacks can fire, and a continuation must not be resumed twice, so this flag
            // lets only the first event through.
            private var resumed = false

            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                if (!locationAvailability.isLocationAvailable && !resumed) {
                    resumed = true
                    locationProviderClient.removeLocationUpdates(this)
                    continuation.onError(LocationNotEnabledException())
                }
            }

            override fun onLocationResult(locationResult: LocationResult) {
                // Unregisters before the resumed check, so updates stop even when an availability
                // loss has already resumed the coroutine.
                locationProviderClient.removeLocationUpdates(this)
                if (resumed) return
                resumed = true
                // An empty result resumes with NoLocationException; otherwise the last,
                // most recent fix in the batch is returned.
                val currentLocation =
                    if (locationResult.locations.isEmpty()) null else locationResult.locations.last()
                currentLocation?.let {
                    continuation.onSuccess(currentLocation)
                } ?: continuation.onError(NoLocationException())
            }
        }
        LocationSettingsRequest.Builder().run {
            // Asks the settings client to always show its dialog for changing settings.
            setAlwaysShow(true)
            addLocationRequest(locationRequest)
        }.let {
            LocationServices.getSettingsClient(context)
                .checkLocationSettings(it.build())
        }.addOnCompleteListener {
            try {
                // Throws ApiException when the settings check failed. That skips the update
                // request and leads to the catch below.
                it.getResult<ApiException>(ApiException::class.java)
                locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, looper)
            } catch (ae: ApiException) {
                continuation.onError(LocationNotEnabledException(ae))
            }
        }.addOnFailureListener {
            // Failures are reported through the complete listener
        }
    }

}
