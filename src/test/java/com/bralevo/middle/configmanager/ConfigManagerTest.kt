package com.bralevo.middle.configmanager

import android.preference.PreferenceManager
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl
import com.bralevo.middle.frontend.multidomain.MultiDomainImplTest
import com.bralevo.middle.language.LanguageManagerIml
import com.bralevo.middle.model.config.GameContentConfig
import com.bralevo.middle.settings.SettingsImpl
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.utils.JsonMergerImpl
import com.google.gson.JsonParseException
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val servers = mutableListOf<ConfigServer>()

    /** The services MiddleLayer builds around ConfigManager, built the same way. */
    private inner class Start {
        val repository = Repository(
            SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), ConfigJsonParser())
        )
        var gameContent: GameContentConfig? = null
        val languageManager = LanguageManagerIml(SettingsImpl(context, repository))
        private val fileCache = FileCacheImpl(context, "config")
        val cachingInterceptor = FilesLoaderCachingInterceptor()
        private val fileLoader = FileLoaderImpl(
            OnlineFilesLoaderImpl(fileCache, NoCookies, OkHttpClient())
                .apply { addInterceptor(cachingInterceptor) },
            CacheFilesLoaderImpl(fileCache)
        )
        private val configManager = ConfigManager(
            repository,
            // GamesRepositoryImpl waits on the game layer: this one only records what ConfigManager hands it
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GamesRepository::class.java)) { _, method, args ->
                if (method.name == "setGameContentConfig") gameContent = args[0] as GameContentConfig
                null
            } as GamesRepository,
            languageManager,
            MultiDomainImpl(context, repository, MultiDomainImplTest.NoAnalytics),
            context,
            ConfigJsonParser(),
            JsonMergerImpl(),
            JsonReferencesProcessorImpl()
        )
        var obtained: GameContentConfig? = null

        fun load(loadPhpUrl: String) = runBlocking {
            configManager.loadConfigs(loadPhpUrl, fileLoader, "", "", context) { obtained = it }
        }
    }

    private fun server(folder: File = ConfigServer.defaultFolder()) = ConfigServer(folder).also { servers += it }

    private fun copyOfData(change: (File) -> Unit): File {
        val copy = Files.createTempDirectory("config").toFile()
        ConfigServer.defaultFolder().copyRecursively(copy)
        change(copy)
        return copy
    }

    @After
    fun stopServers() = servers.forEach { it.close() }

    @Test
    fun loadingFromTheServerFillsTheRepository() {
        val server = server()
        val start = Start().apply { load(server.url("load.php")) }
        val repository = start.repository

        assertTrue(repository.isConfigInitialized)
        // brand over base; what only base holds stays
        assertEquals("example", repository.licenseeSettings.licenseeName)
        assertEquals("Example Casino", repository.licenseeSettings.brandName)
        assertTrue(repository.licenseeSettings.isShareEnabled)
        assertEquals("examplecasino", repository.licenseeEnvironmentConfig.casinoName)
        assertEquals(
            listOf("fruits", "sevens", "roulette", "blackjack", "SpeedyNinety"),
            repository.configs.gameContent.games.map { it.id }
        )
        assertEquals(listOf("slots", "live"), repository.configs.gameContent.categories.map { it.id })
        assertSame(repository.configs.gameContent, start.gameContent)
        assertSame(repository.configs.gameContent, start.obtained)
        assertTrue(start.languageManager.hasRepository())
        // styles, with their references to the palette resolved
        assertEquals("#1B5E20", repository.styles["navigation_bar:navigation"]?.backgroundColor)
        assertEquals("#FFC107", repository.commonStyles["screen_game_info:new_game_info"]?.backgroundColor)
        assertEquals("http://127.0.0.1:18180/pages/help.html", repository.urlsMapping["help"])
        assertEquals(server.url("utils/"), repository.utilsUrl)
    }

    @Test
    fun aMissingOrBrokenFileFailsTheLoad() {
        val missing = server(copyOfData { File(it, "brand/env.json").delete() })
        Start().apply {
            assertThrows(FileCache.NoCachedFileException::class.java) { load(missing.url("load.php")) }
            assertFalse(repository.isConfigInitialized)
        }

        val broken = server(copyOfData { File(it, "content_config.json").writeText("{\"game_content\": [") })
        Start().apply {
            assertThrows(JsonParseException::class.java) { load(broken.url("load.php")) }
            assertFalse(repository.isConfigInitialized)
            assertEquals("", repository.utilsUrl)
        }
    }

    @Test
    fun aSecondStartWithTheServerGoneUsesTheCache() {
        val server = server()
        val url = server.url("load.php")
        Start().apply {
            load(url)
            cachingInterceptor.writeToCache()
        }
        server.close()

        val second = Start().apply { load(url) }

        assertEquals("example", second.repository.licenseeSettings.licenseeName)
        assertEquals(5, second.repository.configs.gameContent.games.size)
    }

    object NoCookies : Cookies {
        override fun addCookieForUrlId(urlId: String?, url: String) = Unit
        override fun clear() = Unit
        override fun sync() = Unit
    }
}
