package com.bralevo.middle.maintenance

/**
 * Tells whether the platform is down for maintenance, and which page says so.
 */
interface Maintenance {

    /** The maintenance page for when the platform can't be reached at all. */
    val defaultPageUrl: String?

    /** Throws [MaintenanceHappeningException] while maintenance is on. */
    suspend fun checkMaintenance()

    class MaintenanceHappeningException(val pageUrl: String?) : Exception("Maintenance is happening")
}
