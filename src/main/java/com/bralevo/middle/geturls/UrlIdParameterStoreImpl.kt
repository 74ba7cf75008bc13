package com.bralevo.middle.geturls

import android.net.Uri
import com.bralevo.middle.data.Repository
import java.util.concurrent.ConcurrentHashMap

class UrlIdParameterStoreImpl(private val repository: Repository) : UrlIdParameterStore {

    private val parameters = ConcurrentHashMap<String, Map<String, String>>()

    override fun store(rawUrlId: String): String {
        val urlId = rawUrlId.substringBefore(QUERY_SEPARATOR)
        if (urlId != rawUrlId) {
            val uri = Uri.parse(rawUrlId)
            parameters[urlId] = uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
        }
        return urlId
    }

    override fun get(urlId: String): Map<String, String> = parameters[urlId] ?: emptyMap()

    private companion object {
        const val QUERY_SEPARATOR = '?'
    }
}
