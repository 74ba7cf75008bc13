package com.bralevo.middle.regulation

import com.bralevo.unified.commons.IRegulationManager
import com.bralevo.unified.network.NCNetworkManager

/**
 * The country check made at start.
 */
interface LobbyRegulationManager : IRegulationManager {
    /** Throws BlockedCountryException, UnknownCountryException or the location's error when the check is on and fails. */
    suspend fun validateCountry()

    fun subscribe(networkManager: NCNetworkManager)

    fun onLogout()

    class BlockedCountryException : Exception("The app is not available in this country")
    class UnknownCountryException : Exception("The country could not be found out")
}
