package com.bralevo.unified

import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.ServiceWorkerWebSettings
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's web engine's service worker controller, which Robolectric's web view has none of:
 * it keeps the client and the settings the app gives it.
 */
@Implements(ServiceWorkerController::class)
class ShadowServiceWorkerController {

    private class Controller : ServiceWorkerController() {
        var client: ServiceWorkerClient? = null
        private val settings = object : ServiceWorkerWebSettings() {
            private var cacheMode = 0
            private var contentAccess = true
            private var fileAccess = false
            private var blockNetworkLoads = false
            override fun setCacheMode(mode: Int) { cacheMode = mode }
            override fun getCacheMode() = cacheMode
            override fun setAllowContentAccess(allow: Boolean) { contentAccess = allow }
            override fun getAllowContentAccess() = contentAccess
            override fun setAllowFileAccess(allow: Boolean) { fileAccess = allow }
            override fun getAllowFileAccess() = fileAccess
            override fun setBlockNetworkLoads(flag: Boolean) { blockNetworkLoads = flag }
            override fun getBlockNetworkLoads() = blockNetworkLoads
        }

        override fun getServiceWorkerWebSettings(): ServiceWorkerWebSettings = settings
        override fun setServiceWorkerClient(client: ServiceWorkerClient?) { this.client = client }
    }

    companion object {
        private val controller = Controller()

        @JvmStatic
        @Implementation
        fun getInstance(): ServiceWorkerController = controller
    }
}
