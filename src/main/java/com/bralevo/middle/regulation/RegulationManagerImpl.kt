package com.bralevo.middle.regulation

import android.content.Context
import com.bralevo.middle.BuildConfig
import com.bralevo.middle.data.Repository
import com.bralevo.middle.location.LocationService
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.utils.AppUtils

/**
 * With the location check on (licensee setting, or always in a store build), the device must have
 * a location in a known country, one of GOOGLE_PLAY_ALLOWED_COUNTRIES_FROM_CI when that list is set.
 */
class RegulationManagerImpl(
    private val context: Context,
    private val locationService: LocationService,
    private val repository: Repository
) : LobbyRegulationManager {

    override suspend fun validateCountry() {
        if (!repository.licenseeSettings.locationCheck.isEnabled && !AppUtils.isGooglePlayBuild(context)) return
        locationService.locationError?.let { throw it }
        val country = locationService.countryCode ?: throw LobbyRegulationManager.UnknownCountryException()
        val allowed = BuildConfig.GOOGLE_PLAY_ALLOWED_COUNTRIES_FROM_CI.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (allowed.isNotEmpty() && allowed.none { it.equals(country, ignoreCase = true) }) {
            throw LobbyRegulationManager.BlockedCountryException()
        }
    }

    // The platform sends no regulation events that this manager handles.
    override fun subscribe(networkManager: NCNetworkManager) {}

    override fun onLogout() {}
}
