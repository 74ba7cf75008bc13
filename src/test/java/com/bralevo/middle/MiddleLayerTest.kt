package com.bralevo.middle

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralevo.game.GameLayer
import com.bralevo.game.GameWrapperFactory
import com.bralevo.game.download.GameState
import com.bralevo.game.download.NotEnoughSpaceException
import com.bralevo.middle.userservice.LoginState
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.unified.commons.game.LaunchGameParams
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class MiddleLayerTest {
    private val context = RuntimeEnvironment.getApplication()
    // env.json puts the games at 127.0.0.1:18180
    private val config = ConfigServer(ConfigServer.defaultFolder(), 18180)

    // env.json names the front end at 127.0.0.1:18181 and the PAS at 127.0.0.1:18182
    private val platform = PlatformServer(PlatformServer.defaultDataFile(), socketPort = 18181, httpPort = 18182)

    /** What the middle layer asked the screens to do. */
    private val asked = CopyOnWriteArrayList<String>()

    /** The screens' side, which these tests don't show: interfaces answer with the same, the rest with nothing. */
    private fun <T> screens(type: Class<T>): T = type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, method, args ->
        asked += method.name + args.orEmpty().filterIsInstance<String>()
        when {
            method.returnType.isInterface -> screens(method.returnType)
            method.returnType == java.lang.Boolean.TYPE -> false
            else -> null
        }
    })

    private val lobby = screens(Lobby::class.java)

    @After
    fun tearDown() {
        config.close()
        platform.close()
    }

    /** A middle layer started as the splash screen starts it. */
    private fun started(): MiddleLayer {
        val middleLayer = MiddleLayer(context, lobby)
        // The start posts to the main thread, which this thread is: it runs meanwhile.
        val start = CoroutineScope(Dispatchers.IO).async {
            middleLayer.loadInitialConfigs(false, config.url("load.php"), initialIntent = Intent())
        }
        // The device is where the platform allows play.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7357; longitude = -74.1724; time = System.currentTimeMillis() }
        until { shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(here); start.isCompleted }
        assertTrue(start.isCompleted)
        runBlocking { start.await() }
        return middleLayer
    }

    @Test
    fun initialisesAgainstTheStandInServers() {
        val middleLayer = started()
        assertTrue(middleLayer.isInitialized)
        assertNotNull(middleLayer.gamesRepository.getGame("fruits", true))
    }

    @Test
    fun aGameDownloadsInstallsUpdatesAndIsRemoved() {
        val middleLayer = started()
        val game = middleLayer.gamesRepository.getGame("fruits", true)!!
        freeSpace(blocks = 1000)

        middleLayer.gameLayer.downloadGame(game, true)
        until { middleLayer.gameLayer.getGameState(game) == GameState.Installed }
        assertEquals(GameState.Installed, middleLayer.gameLayer.getGameState(game))
        // the package is unpacked beside where it was downloaded
        val page = GameWrapperFactory.getGameWrapper(game).getDownloadedGameIdDirectory(context, game).resolve("index.html")
        val served = page.readText()

        // an update replaces what is on the device with what is served
        page.appendText("changed here")
        middleLayer.gameLayer.updateGame(game, true)
        until { middleLayer.gameLayer.getGameState(game) == GameState.Installed && page.isFile && page.readText() == served }
        assertEquals(served, page.readText())

        middleLayer.gameLayer.removeGame(game)
        until { middleLayer.gameLayer.getGameState(game) == GameState.Non }
        assertEquals(GameState.Non, middleLayer.gameLayer.getGameState(game))
        assertFalse(page.exists())
    }

    @Test
    fun aGameStartsOnceInstalledAndForRealOnlyLoggedIn() {
        val middleLayer = started()
        val game = middleLayer.gamesRepository.getGame("fruits", true)!!
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val events = CopyOnWriteArrayList<IMiddleLayer.AppEvent>()
        val collecting = CoroutineScope(Dispatchers.IO).launch { middleLayer.appEventFlow.collect { events += it } }

        // not installed: its details open instead
        middleLayer.runGame(activity, LaunchGameParams(game.id, isRealMode = false))
        until { asked.any { it.startsWith("openGameInfo") } }
        assertTrue(asked.toString(), asked.any { it.startsWith("openGameInfo[fruits") })

        freeSpace(blocks = 1000)
        middleLayer.gameLayer.downloadGame(game, true)
        until { middleLayer.gameLayer.getGameState(game) == GameState.Installed }

        // for real while logged out: the login is asked for
        middleLayer.runGame(activity, LaunchGameParams(game.id, isRealMode = true))
        until { events.isNotEmpty() }
        collecting.cancel()
        assertEquals(IMiddleLayer.ShowLogin, events.single().type)

        // for fun: the games screen opens with the game
        middleLayer.runGame(activity, LaunchGameParams(game.id, isRealMode = false))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.bralevo.unified.multiple.MultipleGamesActivity", started.component?.className)
        assertEquals("fruits", started.getParcelableExtra<LaunchGameParams>("gameParamsResult")?.gameId)
    }

    @Test
    fun aFullDiskStopsADownload() {
        val middleLayer = started()
        val game = middleLayer.gamesRepository.getGame("fruits", true)!!
        val errors = CopyOnWriteArrayList<Throwable>()
        // collecting before the download starts: the errors' shared flow keeps none for a later collector
        val collecting = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) { middleLayer.gameLayer.getGameDownloadErrorsFlow().collect { errors += it } }
        freeSpace(blocks = 0)

        middleLayer.gameLayer.downloadGame(game, true)
        until { errors.isNotEmpty() }
        collecting.cancel()

        assertTrue(errors.toString(), errors.single() is NotEnoughSpaceException)
        assertEquals(GameState.Non, middleLayer.gameLayer.getGameState(game))
    }

    @Test
    fun aCellularNetworkStopsAWifiOnlyDownload() {
        val middleLayer = started()
        val game = middleLayer.gamesRepository.getGame("fruits", true)!!
        val errors = CopyOnWriteArrayList<Throwable>()
        val collecting = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) { middleLayer.gameLayer.getGameDownloadErrorsFlow().collect { errors += it } }
        // the setting is written in the background
        middleLayer.settings.isWifiUpdateOnly = true
        until { middleLayer.settings.isWifiUpdateOnly }
        context.cellularOnly()

        middleLayer.gameLayer.downloadGame(game, false)
        until { errors.isNotEmpty() }

        assertTrue(errors.toString(), errors.single() is GameLayer.OnlyWifiException)
        assertEquals(GameState.Non, middleLayer.gameLayer.getGameState(game))

        // the player confirms the download and, later, an update over mobile data: both go on
        freeSpace(blocks = 1000)
        middleLayer.gameLayer.downloadGame(game, true)
        until { middleLayer.gameLayer.getGameState(game) == GameState.Installed }
        val page = GameWrapperFactory.getGameWrapper(game).getDownloadedGameIdDirectory(context, game).resolve("index.html")
        val served = page.readText()
        page.appendText("changed here")
        middleLayer.gameLayer.updateGame(game, true)
        until { errors.size > 1 || middleLayer.gameLayer.getGameState(game) == GameState.Installed && page.isFile && page.readText() == served }
        collecting.cancel()
        assertEquals(errors.toString(), 1, errors.size)
        assertEquals(GameState.Installed, middleLayer.gameLayer.getGameState(game))
    }

    @Test
    fun aServerPopUpReachesTheScreen() {
        val middleLayer = started()
        middleLayer.popupMessagesManager.onResume(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // the subscriptions the start posted to the main thread are in place before the back office sends
        shadowOf(Looper.getMainLooper()).idle()

        platform.sendDialog("""{"dialogId":"welcome","message":"Hello"}""")
        until { asked.any { it.startsWith("showPopupMessage") } }

        assertTrue(asked.toString(), asked.any { it.startsWith("showPopupMessage") && it.endsWith("welcome]") })
    }

    @Test
    fun aPlayersPasswordChangesAtThePlatform() {
        val middleLayer = started()
        val events = CopyOnWriteArrayList<Pair<LoginState, Any?>>()
        val collecting = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            middleLayer.userService.loginEventFlow.collect { events += it.loginState to it.data }
        }
        // a login that stopped short leaves the player's name, as one the platform stops for a new password does
        middleLayer.userService.login("player1", "wrong", emptyMap())
        until { events.any { it.first == LoginState.Error } }
        // a wrong old password is told to the player
        middleLayer.userService.changePassword("Wrong-1", "Changed-1")
        until { events.count { it.first == LoginState.Error } == 2 }
        assertEquals(LoginState.Error, events.last().first)
        middleLayer.userService.changePassword("Secret-1", "Changed-1")
        until { events.any { it.first == LoginState.LoggedIn } }
        assertTrue(events.toString(), events.any { it.first == LoginState.PasswordUpdated })

        // the old password no longer logs in
        middleLayer.userService.tryLogout()
        until { !middleLayer.userService.userState.isLoggedIn }
        middleLayer.userService.login("player1", "Secret-1", emptyMap())
        until { events.count { it.first == LoginState.Error } == 3 }
        collecting.cancel()
        assertEquals(LoginState.Error to "Invalid username or password.", events.last())
    }

    private fun freeSpace(blocks: Int) =
        ShadowStatFs.registerStats(context.getExternalFilesDir(null) ?: context.filesDir, 1000, blocks, blocks)

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}

/** The device has mobile data only: Wi-Fi is off. */
internal fun Context.cellularOnly() = shadowOf(getSystemService(ConnectivityManager::class.java)).run {
    setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
    setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
}
