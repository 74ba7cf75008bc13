package com.bralevo.middle.configmanager

import com.bralevo.game.GameLayer
import com.bralevo.game.download.GameDownloadInfoProvider
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.google.gson.Gson
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JsonAdapterTest {
    private val shownErrors = mutableListOf<List<Any?>>()
    private var externalJson = ""
    private val loadedUrls = mutableListOf<String>()

    @Test
    fun anErrorNamedByTheExternalJsonReplacesTheLobbyAndStopsTheStart() = runBlocking {
        externalJson = """{"error": {"error_code": "force_update", "update_url": "https://store/app"}, "adapter_js": "x()"}"""
        val repository = repository(externalConfigEnabled = true)
        adapter(repository).processJson(loader())
        assertEquals(listOf("https://cdn/external.json"), loadedUrls)
        assertEquals("x()", repository.adapterJs)

        val error = assertThrows(DynamicErrorManager.ExternalJsonException::class.java) {
            errorManager(repository).handleErrors()
        }
        assertEquals(DynamicErrorManager.Bet365ErrorCodes.FORCE_UPDATE, error.code)
        assertEquals(listOf(listOf<Any?>(DynamicErrorManager.Bet365ErrorCodes.FORCE_UPDATE, "https://store/app")), shownErrors)
    }

    @Test
    fun withoutTheExternalJsonOrAKnownErrorTheStartGoesOn() = runBlocking {
        externalJson = """{"error": {"error_code": "force_update"}}"""
        val disabled = repository(externalConfigEnabled = false)
        adapter(disabled).processJson(loader())
        assertEquals(emptyList<String>(), loadedUrls)
        assertNull(disabled.errorConfig)

        externalJson = """{"error": {"error_code": "unknown"}}"""
        val enabled = repository(externalConfigEnabled = true)
        adapter(enabled).processJson(loader())
        errorManager(enabled).handleErrors()
        assertEquals(emptyList<Any>(), shownErrors)
    }

    @Test
    fun anUnreadableExternalJsonAsksForARetry() {
        externalJson = "{not json"
        assertThrows(JsonAdapter.JsonAdapterException::class.java) {
            runBlocking { adapter(repository(externalConfigEnabled = true)).processJson(loader()) }
        }
    }

    private fun repository(externalConfigEnabled: Boolean) = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    }).apply {
        setConfigs(Gson().fromJson("""{"licensee_settings": {"external_config_enabled": $externalConfigEnabled}}""", Configs::class.java))
    }

    private fun loader() = object : FilesLoader {
        override suspend fun loadFile(url: String): String = externalJson.also { loadedUrls += url }
        override fun addInterceptor(interceptor: FilesLoaderCachingInterceptor) = Unit
    }

    private fun adapter(repository: Repository) = JsonAdapter(
        RuntimeEnvironment.getApplication(),
        proxy<GetUrls> { name, args -> if (name == "getUrl" && args[0] == JsonAdapter.EXTERNAL_CONFIG_URL_ID) "https://cdn/external.json" else null },
        repository,
        proxy<GamesRepository> { _, _ -> null },
        GameDownloadInfoProvider,
        proxy<GameLayer> { _, _ -> null },
        ConfigJsonParser()
    )

    private fun errorManager(repository: Repository) = DynamicErrorManager(
        RuntimeEnvironment.getApplication(),
        repository,
        proxy<Lobby> { name, args -> if (name == "showJsonErrorActivity") shownErrors += listOf(args[1], args[2]); null }
    )

    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T
}
