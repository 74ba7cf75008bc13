package com.bralevo.unified.multiple

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

// The work MultipleGamesActivity starts off the main thread. Each runs in the coroutine the
// activity launches on Dispatchers.IO and comes back to the main thread for the screen.

/** Runs [block] on the main thread once the screen's game is open, in a debuggable build (the debug window is a tester's). */
suspend fun runOnceGameOpenedIfDebuggable(scope: CoroutineScope, logger: Logger, activity: MultipleGamesActivity, block: () -> Unit) {
    if (!AndroidUtils.isDebugEnabled(activity.applicationInfo)) return
    activity.gameOpenedFlow().first { it }
    withContext(Dispatchers.Main) {
        try {
            block()
        } catch (e: Exception) {
            logger.e(TAG, exception = e)
        }
    }
}

/**
 * Starts the game of [params] on a screen of its own; this one closes unless the licensee lets
 * several games run at once (the game layer tells through [LaunchGameParams.multipleGamesEnabled]).
 */
suspend fun launchGameOnOwnScreen(
    scope: CoroutineScope,
    view: MultipleGamesContract.View,
    activity: FragmentActivity,
    params: LaunchGameParams,
    host: MultipleGamesActivity,
) {
    withContext(Dispatchers.Main) { host.lobby.launchGame(activity, params) }
    if (!params.multipleGamesEnabled) {
        view.closeSoft(Activity.RESULT_OK, null)
    }
}

/** Logs the player out and closes the game. */
suspend fun logOutAndClose(scope: CoroutineScope, logger: Logger, view: MultipleGamesContract.View, host: MultipleGamesActivity) {
    try {
        host.lobby.logout()
    } catch (e: Exception) {
        logger.e(TAG, exception = e)
    }
    view.closeSoft(Activity.RESULT_CANCELED, null)
}

/** The logout confirmation (request 7) was accepted. */
suspend fun onLogoutConfirmed(scope: CoroutineScope, logger: Logger, view: MultipleGamesContract.View, host: MultipleGamesActivity) =
    logOutAndClose(scope, logger, view, host)

/** An alert that ends the game (request 8) was answered: the game closes. */
suspend fun closeOnGameEndingAlert(scope: CoroutineScope, logger: Logger, view: MultipleGamesContract.View, host: MultipleGamesActivity) {
    logger.d(TAG) { "game ${host.model.gameState.gameId} closed by alert 8" }
    view.closeSoft(Activity.RESULT_CANCELED, null)
}

/** Back from login, logged in and verified: the geolocation check, then, once it passed, the login's result. */
suspend fun continueAfterVerifiedLogin(scope: CoroutineScope, logger: Logger, activity: FragmentActivity, data: Intent?, host: MultipleGamesActivity) {
    if (!checkLocation(scope, logger, activity, host)) return
    withContext(Dispatchers.Main) { host.onLoginResult(data) }
}

/** The new game details screen asked for a game ([gameParams]). */
suspend fun launchFromNewGameDetails(scope: CoroutineScope, logger: Logger, gameParams: LaunchGameParams, activity: FragmentActivity, host: MultipleGamesActivity) =
    launchFromResult(scope, logger, gameParams, activity, host)

/** The game details screen (or a page of request 257) asked for a game ([params]). */
suspend fun launchFromGameDetails(scope: CoroutineScope, logger: Logger, params: LaunchGameParams, activity: FragmentActivity, host: MultipleGamesActivity) =
    launchFromResult(scope, logger, params, activity, host)

private suspend fun launchFromResult(scope: CoroutineScope, logger: Logger, params: LaunchGameParams, activity: FragmentActivity, host: MultipleGamesActivity) {
    if (params.isRealMode && !checkLocation(scope, logger, activity, host)) return
    withContext(Dispatchers.Main) { host.launchGame(params) }
}

/** Whether the geolocation check passed; a failed or cancelled one is logged. */
private suspend fun checkLocation(scope: CoroutineScope, logger: Logger, activity: FragmentActivity, host: MultipleGamesActivity): Boolean {
    try {
        host.lobby.makeVelveTecCheck(activity)
    } catch (e: Exception) {
        logger.e(TAG, exception = e)
        return false
    }
    return true
}

private const val TAG = "MultipleGamesActivity"
