package com.bralevo.middle.frontend

import com.bralevo.middle.frontend.entity.BootstrapRequest

/**
 * Sends a bootstrap request to the front-end server.
 */
interface FENetworkManager {

    /** The server's answer read as [responseClass]; null when there is none. */
    suspend fun <T> postRequest(request: BootstrapRequest, responseClass: Class<T>): T?

    /** Where no front-end server is configured: every request goes unanswered. */
    class DummyFENetwork : FENetworkManager {
        override suspend fun <T> postRequest(request: BootstrapRequest, responseClass: Class<T>): T? = null
    }
}
