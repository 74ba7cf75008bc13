package com.bralevo.middle.waitingmessages

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.network.Network
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.userservice.UserService
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionClosedNotification
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionNotification
import com.bralevo.unified.commons.IMSEngagementMessagesListener
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.model.message.WaitingMessage
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

/**
 * The messages UMS holds for the player (of the dialog types the client subscribed to), shown one
 * at a time in the order they came, over the resumed screen, unless the screen holds messages
 * back or a game that is loading has them disabled. A "bonus" message is accepted or declined
 * (request 12), any other is acknowledged (request 5); either way its closing lets the next one
 * show. UMS may take a message back before it shows. A logout drops them all.
 */
class WaitingMessagesManagerImpl(
    private val network: Network,
    @Suppress("UNUSED_PARAMETER") umsService: UmsService,
    userService: UserService,
    private val lobby: Lobby,
    @Suppress("UNUSED_PARAMETER") repository: Repository
) : WaitingMessagesManager {

    private val queue = ArrayDeque<WaitingMessage>()
    private var onScreen: WaitingMessage? = null
    private var activity: FragmentActivity? = null
    private var disabled = false

    override val isAnyMessageOnScreenFlow = MutableStateFlow(false)

    init {
        messagesOf(UMSGW_NotifyActionNotification::class.java)
            .onEach {
                queue.addLast(WaitingMessage(it.data.actionId, it.data.message, it.data.actionType, it.data.withGames))
                showNext()
            }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
        messagesOf(UMSGW_NotifyActionClosedNotification::class.java)
            .onEach { closed -> queue.removeAll { it.id == closed.data.actionId } }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
        userService.userStateFlow
            .distinctUntilChanged { old, new -> old.isLoggedIn == new.isLoggedIn }
            .filter { !it.isLoggedIn }
            .onEach { clear() }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
    }

    /** The messages of [type] over each connection: a new one drops the handlers of the last. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> messagesOf(type: Class<T>): Flow<T> =
        merge(network.connectEventFlow, network.reSubscribeEventFlow)
            .flatMapLatest { network.networkManager.registerEventHandler(type) }

    override fun onResume(activity: FragmentActivity) {
        this.activity = activity
        showNext()
    }

    override fun onPause() {
        activity = null
    }

    override fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    override fun onRealModeLaunch() {
        showNext()
    }

    override fun onAlertDialogClosed() {
        onScreen = null
        isAnyMessageOnScreenFlow.value = false
        showNext()
    }

    override suspend fun onBeforeLogout(force: Boolean) {
        clear()
    }

    private fun clear() {
        queue.clear()
        onScreen = null
        isAnyMessageOnScreenFlow.value = false
    }

    private fun showNext() {
        val activity = activity ?: return
        if (disabled || onScreen != null) return
        if ((activity as? IMSEngagementMessagesListener)?.shouldSkipMessage() == true) return
        val message = queue.removeFirstOrNull() ?: return
        onScreen = message
        isAnyMessageOnScreenFlow.value = true
        val tag = DIALOG_TAG + message.id
        val extras = Bundle().apply { putParcelable(EXTRA_MESSAGE, message) }
        if (message.type == TYPE_BONUS) {
            lobby.commonDialogs.showBonusMessageAcceptableDialog(activity, tag, message.message, extras)
        } else {
            lobby.commonDialogs.showMessageDialog(activity, tag, REQUEST_ID, message.message, extras, false)
        }
    }

    companion object {
        private const val TAG = "WaitingMessagesManager"
        private const val DIALOG_TAG = "waitingMessage_"
        const val EXTRA_MESSAGE = "waitingMessage"
        const val TYPE_BONUS = "bonus"

        /** The screens' request id for an acknowledged message. */
        const val REQUEST_ID = 5
    }
}
