package com.bralevo.middle.maintenance

import android.content.Context
import com.bralevo.middle.data.Repository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.language.LanguageManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The licensee's "maintenance" page is up only while the platform is down for maintenance: the
 * check asks for it in the player's language, and a page that answers means maintenance is on.
 * A licensee without the page has no maintenance check.
 */
class MaintenanceImpl(
    private val getUrls: GetUrls,
    private val repository: Repository,
    private val languageManager: LanguageManager,
    private val context: Context
) : Maintenance {

    override val defaultPageUrl: String?
        get() = if (repository.isConfigInitialized) repository.urlsMapping[MAINTENANCE_URL_ID] else null

    override suspend fun checkMaintenance() {
        val url = try {
            getUrls.getUrl(MAINTENANCE_URL_ID, mapOf("lang" to languageManager.getLocalizedLanguage(context).isoCode))
        } catch (e: GetUrls.GetUrlsException) {
            return
        }
        val isUp = withContext(Dispatchers.IO) {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.responseCode == HttpURLConnection.HTTP_OK
            } catch (e: IOException) {
                false
            } finally {
                connection.disconnect()
            }
        }
        if (isUp) throw Maintenance.MaintenanceHappeningException(url)
    }

    companion object {
        const val MAINTENANCE_URL_ID = "maintenance"
        private const val TIMEOUT_MILLIS = 10_000
    }
}
