package com.bralevo.middle.frontend.multidomain

import android.net.Uri

object MultiDomainUtils {

    /**
     * [url] with its host replaced by [domain] ("host" or "host:port"); the URL's port stays
     * unless [domain] names one. A URL without a host is returned as it is.
     */
    fun replaceWithDomain(url: String, domain: String): String {
        val uri = Uri.parse(url)
        if (uri.host.isNullOrEmpty()) return url
        val authority = if (domain.contains(":") || uri.port == -1) domain else "$domain:${uri.port}"
        val userInfo = uri.encodedUserInfo?.let { "$it@" } ?: ""
        return uri.buildUpon().encodedAuthority(userInfo + authority).build().toString()
    }

    /** The host of [domain] ("host" or "host:port"). */
    fun hostOf(domain: String): String = domain.substringBefore(":")

    /** The port [domain] names, or null. */
    fun portOf(domain: String): Int? = domain.substringAfter(":", "").toIntOrNull()
}
