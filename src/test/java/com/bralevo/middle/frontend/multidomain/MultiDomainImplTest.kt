package com.bralevo.middle.frontend.multidomain

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import android.preference.PreferenceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiDomainImplTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun resolvedByCdn(): MultiDomain = MultiDomainImpl(context, repository(context), NoAnalytics).also {
        runBlocking { it.initializeByCdn() }
    }

    @Test
    fun theStoredListComesBeforeTheResourcesAndItsDomainReplacesTheUrlsHost() {
        val url = "http://cdn.example.com:8080/configs/load.php?v=1"
        // resources only: the CI list (this machine)
        assertEquals("http://127.0.0.1:8080/configs/load.php?v=1", resolvedByCdn().processUrl(url))

        context.getSharedPreferences(MultiDomainImpl.MULTI_DOMAIN_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(MultiDomainImpl.STORED_LIST, "localhost:9000;127.0.0.1").commit()
        assertEquals("http://localhost:9000/configs/load.php?v=1", resolvedByCdn().processUrl(url))
    }

    companion object {
        fun repository(context: Context) =
            Repository(SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), ConfigJsonParser()))
    }

    object NoAnalytics : Analytics {
        override fun sendEvent(event: AnalyticsEvent) = Unit
        override fun saveEventStartTime(name: String, time: Long) = Unit
        override fun tagScreen(event: AnalyticsEvent) = Unit
        override fun removeEventStartTime(name: String): Long? = null
        override val tracker: com.bralevo.middle.analytics.Tracker get() = throw UnsupportedOperationException()
        override val lastTaggedScreen: Analytics.TaggedScreen? = null
        override fun init(intent: android.content.Intent?) = Unit
        override fun trySendEvent(event: AnalyticsEvent) = Unit
        override fun sendUrlEvent(urlId: String, url: String) = Unit
        override fun replaceUrlParameters(urlId: String?, url: String) = url
        override fun getSpecificDataToInjectToWebView(urlId: String) = ""
        override fun saveEvents() = Unit
        override fun sendPendingEvents() = Unit
    }
}
