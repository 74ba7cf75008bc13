package com.bralevo.middle.realitycheck

import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.Lobby
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * While a lobby screen is resumed and the player is logged in, tells them at each whole interval
 * of their session (the licensee's reality check interval) how long they have played. They go on
 * playing, or log out.
 */
class RealityCheckImpl(
    private val middleLayer: IMiddleLayer,
    private val lobby: Lobby
) : RealityCheck {

    private var job: Job? = null

    override fun activate(activity: FragmentActivity) {
        job?.cancel()
        val minutes = middleLayer.repository.licenseeSettings.realityCheck.intervalMinutes
        if (minutes <= 0) return
        val interval = TimeUnit.MINUTES.toMillis(minutes.toLong())
        job = activity.lifecycleScope.launch {
            while (isActive) {
                val played = SystemClock.elapsedRealtime() - middleLayer.userService.lastUserSessionStartTime
                delay(interval - played % interval)
                if (middleLayer.userService.userState.isLoggedIn) show(activity)
            }
        }
    }

    override fun deactivate() {
        job?.cancel()
        job = null
    }

    override fun realityCheckDialogButtonClicked(dialogId: String, buttonId: String) {
        if (dialogId == DIALOG_ID && buttonId == BUTTON_LOGOUT) {
            ioScopeNonCancelable.launch { middleLayer.userService.logout(false) }
        }
    }

    private fun show(activity: FragmentActivity) {
        val played = TimeUnit.MILLISECONDS.toMinutes(SystemClock.elapsedRealtime() - middleLayer.userService.lastUserSessionStartTime)
        val extras = Bundle().apply {
            putString("dialogId", DIALOG_ID)
            putString("positiveButtonStringId", BUTTON_CONTINUE)
            putString("negativeButtonStringId", BUTTON_LOGOUT)
        }
        lobby.commonDialogs.showMessageDialog(
            activity, DIALOG_ID, REQUEST_ID,
            I18N["LOBBY_REALITY_CHECK_MESSAGE"].replace("{0}", played.toString()), extras, true
        )
    }

    companion object {
        const val DIALOG_ID = "realityCheck"
        const val BUTTON_CONTINUE = "continue"
        const val BUTTON_LOGOUT = "logout"

        /** The screens' request id for the reality check dialog. */
        const val REQUEST_ID = 21
    }
}
