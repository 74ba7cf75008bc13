package com.bralevo.middle.frontend.multidomain

import android.content.Context
import com.bralevo.unified.utils.Logger
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes the first candidate whose host name resolves: the CDN is reached by name, and a blocked
 * domain is one that no longer resolves.
 */
class CdnDomainResolver(private val context: Context) : DomainResolver {

    override suspend fun getAvailableDomain(domains: List<String>): String? = withContext(Dispatchers.IO) {
        domains.map { it.trim() }.filter { it.isNotEmpty() }.firstOrNull { domain ->
            runCatching { InetAddress.getByName(MultiDomainUtils.hostOf(domain)) }
                .onFailure { Logger.w(LOG_TAG, "Domain $domain does not resolve", it.message) }
                .isSuccess
        }
    }

    private companion object {
        const val LOG_TAG = "CdnDomainResolver"
    }
}
