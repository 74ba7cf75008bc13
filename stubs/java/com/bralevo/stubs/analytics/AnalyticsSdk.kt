package com.bralevo.stubs.analytics

/**
 * Stand-in for the outside analytics SDKs a licensee configures (Firebase Analytics, AppsFlyer),
 * which are not in the build: one instance per SDK name; it records the events and user id it is
 * given and sends nothing.
 */
class AnalyticsSdk private constructor(val name: String) {

    var appId: String = ""

    val events = mutableListOf<Pair<String, Map<String, String>>>()

    var userId: String? = null

    fun logEvent(name: String, params: Map<String, String>) {
        events += name to params
    }

    companion object {
        private val instances = HashMap<String, AnalyticsSdk>()

        @Synchronized
        fun getInstance(name: String): AnalyticsSdk = instances.getOrPut(name) { AnalyticsSdk(name) }
    }
}
