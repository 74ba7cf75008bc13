package com.bralevo.middle.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.bralevo.middle.location.strategy.LocationManagerStrategy
import com.bralevo.middle.location.strategy.LocationStrategy
import com.bralevo.middle.location.strategy.PlayServicesLocationStrategy
import com.bralevo.middle.network.Network
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device's location through Google Play services where they are, else through the platform.
 */
class LocationHelper(
    private val context: Context,
    private val network: Network
) : LocationService {

    private val strategy: LocationStrategy =
        if (runCatching { context.packageManager.getPackageInfo(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, 0) }.isSuccess) {
            PlayServicesLocationStrategy(context)
        } else {
            LocationManagerStrategy(context)
        }

    override var countryCode: String? = null
        private set
    override var locationError: Throwable? = null
        private set

    suspend fun getLocation(): Location = strategy.getLocation(null)

    @Suppress("DEPRECATION")
    override suspend fun defineLocation() {
        countryCode = null
        locationError = null
        try {
            val location = getLocation()
            countryCode = withContext(Dispatchers.IO) {
                Geocoder(context, Locale.US).getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()?.countryCode
            }
        } catch (e: Exception) {
            locationError = e
        }
    }
}
