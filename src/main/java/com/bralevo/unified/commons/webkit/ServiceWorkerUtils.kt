/*
 * Installs one service worker client that answers requests whose url contains localhost with
 * OptionsAllowResponse.build, passing the caller's gameVersion, and leaves every other request to
 * the default handling.
 */
package com.bralevo.unified.commons.webkit

import android.os.Build
import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.bralevo.unified.utils.Logger

class ServiceWorkerUtils {
    companion object {
        /**
         * Registers a service worker client (API 24+).
         * Requests whose url contains "localhost" are answered with an OPTIONS-allow response;
         * all other requests get the default handling.
         */
        fun initServiceWorker(gameVersion: String) {
            // ServiceWorkerController exists only from API 24, so older devices skip registration
            // and no interception happens.
            if (Build.VERSION.SDK_INT >= 24) {
                val swController = ServiceWorkerController.getInstance()

                val swWebClient = object : ServiceWorkerClient() {
                    override fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse? {
                        Logger.d("url : ${request?.url} , method: ${request?.method}")
                        // The match is a substring test on the whole url, so path or query hits
                        // count too; a null request becomes "null" and falls through.
                        if ("${request?.url}".contains("localhost")) {
                            return OptionsAllowResponse.build("${request?.url}", gameVersion, false)
                        }
                        return super.shouldInterceptRequest(request)
                    }
                }
                swController.setServiceWorkerClient(swWebClient)
                // Applied after the client is set, on the controller's shared service worker
                // settings.
                swController.serviceWorkerWebSettings.allowContentAccess = true
            }
        }
    }
}
