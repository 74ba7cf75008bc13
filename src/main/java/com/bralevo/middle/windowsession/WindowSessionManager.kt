package com.bralevo.middle.windowsession

import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.Lobby
import com.bralevo.middle.ums.UmsService
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Shows the window session's bonuses one at a time, in the order they came, over the resumed
 * screen while that screen allows them. A bonus the player closes stays current until the screen
 * removes it; any other is done with once shown. A logout drops the waiting bonuses that don't
 * survive it.
 */
class WindowSessionManager(
    private val windowSessionService: WindowSessionService,
    @Suppress("UNUSED_PARAMETER") umsService: UmsService,
    private val parent: Lobby
) : IWindowSessionManager {

    private val queue = ArrayDeque<WindowSessionBonus>()
    private var current: WindowSessionBonus? = null
    private var activity: FragmentActivity? = null

    override val isAnyMessageOnScreenFlow = MutableStateFlow(false)

    init {
        windowSessionService.bonuses
            .onEach {
                queue.addLast(it)
                showNext()
            }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
        windowSessionService.loggedInFlow
            .filter { loggedIn -> !loggedIn }
            .onEach { queue.removeAll { !it.windowSessionNotification.survivesLogout } }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
    }

    override fun onResume(activity: FragmentActivity) {
        this.activity = activity
        showNext()
    }

    override fun onPause(activity: FragmentActivity) {
        if (this.activity === activity) this.activity = null
    }

    override fun removeCurrentNotificationFromQueue() {
        current = null
        isAnyMessageOnScreenFlow.value = false
        showNext()
    }

    override fun acceptDialog(accept: Boolean, notification: WindowSessionNotification) {
        notification.dialogId?.let { windowSessionService.acceptBonus(it, accept) }
    }

    private fun showNext() {
        val activity = activity ?: return
        if (current != null) return
        val listener = activity as? IWindowSessionManager.BonusListener
        if (listener != null && (!listener.allowMessageProcessingWSM(false) || listener.skipMessageWSM())) return
        val bonus = queue.removeFirstOrNull() ?: return
        val tag = DIALOG_TAG + bonus.windowSessionNotification.dialogId
        if (bonus.gamesCode.isEmpty()) {
            parent.showBonusNotification(activity.supportFragmentManager, bonus, tag)
        } else {
            parent.showBonusNotificationWithGames(activity.supportFragmentManager, bonus.gamesCode, tag)
        }
        if (bonus.windowSessionNotification.isManualClose) {
            current = bonus
            isAnyMessageOnScreenFlow.value = true
        } else {
            showNext()
        }
    }

    companion object {
        private const val TAG = "WindowSessionManager"
        private const val DIALOG_TAG = "windowSessionBonus_"
    }
}
