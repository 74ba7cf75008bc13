package com.bralevo.middle.frontend.multidomain

import android.content.Context
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.data.Repository
import com.bralevo.unified.utils.Logger
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes the first candidate on which the front-end server (OGW) accepts a connection, on the
 * candidate's own port or the configured front-end port (443 when none is configured).
 */
class OgwDomainResolver(
    private val context: Context,
    private val repository: Repository,
    private val analytics: Analytics
) : DomainResolver {

    override suspend fun getAvailableDomain(domains: List<String>): String? = withContext(Dispatchers.IO) {
        val frontEndPort = repository.licenseeEnvironmentConfig.frontEndPort ?: DEFAULT_PORT
        domains.map { it.trim() }.filter { it.isNotEmpty() }.firstOrNull { domain ->
            val address = InetSocketAddress(MultiDomainUtils.hostOf(domain), MultiDomainUtils.portOf(domain) ?: frontEndPort)
            runCatching { Socket().use { it.connect(address, CONNECT_TIMEOUT_MS) } }
                .onFailure { Logger.w(LOG_TAG, "Front end on $domain does not answer", it.message) }
                .isSuccess
        }
    }

    private companion object {
        const val LOG_TAG = "OgwDomainResolver"
        const val DEFAULT_PORT = 443
        const val CONNECT_TIMEOUT_MS = 5_000
    }
}
