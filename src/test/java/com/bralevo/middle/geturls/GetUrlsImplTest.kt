package com.bralevo.middle.geturls

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl
import com.bralevo.middle.frontend.multidomain.MultiDomainImplTest
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.network.Network
import com.bralevo.middle.settings.SettingsImpl
import com.bralevo.middle.urltemplate.UrlTemplate
import com.bralevo.prefs.MultiProcessPrefsDB
import com.google.gson.Gson
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetUrlsImplTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = MultiDomainImplTest.repository(context).apply {
        setConfigs(Gson().fromJson(CONFIGS, Configs::class.java))
    }
    private val multiDomain = MultiDomainImpl(context, repository, MultiDomainImplTest.NoAnalytics)
    private val network = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Network::class.java)) { _, _, _ -> true } as Network
    private val sessionPlaceholders = object : UrlTemplate {
        override suspend fun processUrl(urlId: String?, url: String, params: Map<String, String>) = url.replace("{htmltoken}", "T0K")
    }
    private val getUrls = GetUrlsImpl(
        network, repository, sessionPlaceholders, multiDomain, UrlIdParameterStoreImpl(repository),
        MultiProcessPrefsDB(context), SettingsImpl(context, repository), false
    )

    @Test
    fun aConfiguredUrlHasItsPlaceholdersFilledAndTheDomainInUse() = runBlocking {
        multiDomain.initializeByCdn()
        getUrls.loadConfigurableUrls()

        assertEquals(
            "http://127.0.0.1/cashier?game=g1&amount=10&token=T0K",
            getUrls.getUrl("deposit?amount=10", mapOf("game_code" to "g1"), mapOf("temptoken" to "{htmltoken}"))
        )
        // the super-domain form of an id comes first while a domain is in use
        assertEquals("http://127.0.0.1/help-multi", getUrls.getUrl("support"))
        val error = assertThrows(GetUrls.GetUrlsException::class.java) { runBlocking { getUrls.getUrl("unknown") } }
        assertEquals(GetUrls.Error.URL_NOT_AVAILABLE, error.error)
    }

    private companion object {
        const val CONFIGS = """{"urls_config": {"urls_mapping": {
            "deposit": "http://cdn.example.com/cashier?game={game_code}&amount={amount}&token={temptoken}",
            "support": "http://cdn.example.com/help",
            "support_multi": "http://cdn.example.com/help-multi"}}}"""
    }
}
