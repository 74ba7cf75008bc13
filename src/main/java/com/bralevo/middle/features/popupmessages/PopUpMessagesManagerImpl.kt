/*
 * Shows server-pushed player dialog notifications as popups, queuing them while the current
 * activity asks to hold messages back and replaying them later. Incoming notifications go from
 * subscribeOnMessage through processMessage, either into the pending queue or to
 * showMessagesOnScreen, which records each visible dialog by its id and reports it as shown. Close
 * notifications remove the matching dialog from the screen and from the queue. Any change of user
 * state clears both, and isAnyMessageOnScreenFlow emits whether a popup is open.
 */
package com.bralevo.middle.features.popupmessages

import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.bralevo.casino.gateway.game.messages.common.PlayerDialogNotification
import com.bralevo.game.GameLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.features.IMSMessagesManagerImpl
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.middle.features.utils.MessageUtils
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionClosedNotification
import com.bralevo.unified.commons.IMSEngagementMessagesListener
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.Suspendable
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class PopUpMessagesManagerImpl(
    private val network: Network,
    private val commonDialogs: CommonDialogs,
    userService: UserService,
    gamesRepository: GamesRepository,
    val gameLayer: GameLayer,
    suspendable: Suspendable,
    repository: Repository,
) : IMSMessagesManagerImpl(network, suspendable, gamesRepository, repository) {
    companion object {
        private const val TAG = "PopUpMessagesManagerImpl"
    }

    /**
     * Messages held back while skipping, oldest first; processPendingMessages shows them one per
     * call.
     */
    private val pendingMessage = ConcurrentLinkedQueue<PlayerDialogNotification>()
    override val isAnyMessageOnScreenFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()

    /**
     * Popups now on screen, keyed by dialogId; showing the same id again replaces the earlier
     * entry.
     */
    private val messagesOnScreen = hashMapOf<String, PlayerDialogNotification>()

    // The current activity may ask to hold messages back while it is busy
    private val shouldSkipMessage: Boolean
        get() = (getActivity() as? IMSEngagementMessagesListener)?.shouldSkipMessage() == true

    /**
     * distinctUntilChanged lets the first state through, so clearMessages also runs on the first
     * emission, then once per actual change.
     */
    init {
        userService.userStateFlow
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
            .onEach { clearMessages() }
            .onCompletion { /* NOP */ }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
    }

    suspend fun processMessage(responseMessage: PlayerDialogNotification) {
        withContext(Dispatchers.IO) {
            // Parsed up front to get the dialogId that keys the on-screen map.
            val dialogInfo = Gson().fromJson(responseMessage.data.dialogInfoJson, DialogInfo::class.java)
            if (shouldSkipMessage) {
                pendingMessage.add(responseMessage)
            } else {
                // A message replayed from the queue is only peeked by getAvailableMessage, so it
                // leaves the queue here, just before it is shown.
                pendingMessage.remove(responseMessage)
                showMessagesOnScreen(responseMessage, dialogInfo)
            }
        }
    }

    override fun isGameCurrentlyInForeground(gameCode: String) = gameLayer.isGameInForeground(gameCode)

    suspend fun showMessagesOnScreen(responseMessage: PlayerDialogNotification, dialogInfo: DialogInfo) {
        withContext(Dispatchers.Main) {
            isAnyMessageOnScreenFlow.onNext(true)
            // The dismiss callback drops the entry and emits whether others remain; with two
            // popups open, closing one emits true and closing the last emits false.
            commonDialogs.showPopupMessage(getActivity(),
                responseMessage.data.dialogInfoJson,
                dialogInfo.dialogId!!) {
                messagesOnScreen.remove(dialogInfo.dialogId)
                isAnyMessageOnScreenFlow.onNext(messagesOnScreen.isNotEmpty())
            }
            // Recorded only after showPopupMessage returns, so closeDialog and the dismiss
            // callback can find it by id.
            messagesOnScreen[dialogInfo.dialogId!!] = responseMessage
            dialogInfo.dialogId?.let { sendMessageHasShown(it) }
        }
    }

    override fun onResume(activity: FragmentActivity) {
        super.onResume(activity)
        processPendingMessages()
    }

    override fun clearMessages() {
        pendingMessage.clear()
        // Keys are copied first because closeDialog removes entries from the map during the loop.
        messagesOnScreen.keys.toList().forEach { dialogId -> closeDialog(getActivity(), dialogId) }
    }

    fun closePopupDialog(responseMessage: UMSGW_NotifyActionClosedNotification) {
        val dialogId = responseMessage.data.actionId

        closeDialog(getActivity(), dialogId)
    }

    /**
     * Parses every queued message and removes each one whose dialogId equals the closed actionId,
     * so duplicates are all dropped.
     */
    private fun removeMessageFromPending(responseMessage: UMSGW_NotifyActionClosedNotification) {
        val dialogId = responseMessage.data.actionId
        pendingMessage.iterator().let { iterator ->
            while (iterator.hasNext()) {
                val dialog = Gson().fromJson(iterator.next().data.dialogInfoJson, DialogInfo::class.java)
                if (dialog.dialogId == dialogId) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * With moveToPending set, the closed message is put back in the queue instead of being
     * discarded; a dialogId not on screen only triggers closePopupMessage.
     */
    private fun closeDialog(activity: FragmentActivity, dialogId: String, moveToPending: Boolean = false) {
        commonDialogs.closePopupMessage(activity, dialogId)
        val closedMessage = messagesOnScreen.remove(dialogId)
        if (moveToPending && closedMessage != null) {
            pendingMessage.add(closedMessage)
        }
    }

    /**
     * Requeues every visible popup so it comes back once the activity stops asking to skip.
     */
    private fun hideMessages() {
        messagesOnScreen.keys.toList().forEach { dialogId -> closeDialog(getActivity(), dialogId, true) }
    }

    override fun subscribeOnMessage() {
        network.networkManager
            .registerEventHandler(PlayerDialogNotification::class.java)
            .onEach {
                Logger.v("IMS", "Received: $it")
                try {
                    // Errors from skipMessage or processMessage are caught and logged here, so one
                    // bad notification does not end the collection.
                    if (!skipMessage(it.data.dialogInfoJson)) {
                        processMessage(it)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                }
            }
            .flowOn(Dispatchers.IO)
            .onEach {}
            .onCompletion { /* NOP */ }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
            .let { jobs.add(it) }

        network.networkManager
            .registerEventHandler(UMSGW_NotifyActionClosedNotification::class.java)
            .flowOn(Dispatchers.IO)
            .onEach {
                // Closes the popup if it is visible and also drops queued copies, so a closed
                // dialog is not shown again later.
                closePopupDialog(it)
                removeMessageFromPending(it)
            }
            .onCompletion { /* NOP */ }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
            .let { jobs.add(it) }
    }

    override fun processPendingMessages(skipVisibleMessages: Boolean) {
        if (!featureEnabled) return
        // Runs off the caller's thread; any failure is logged and swallowed.
        ioScopeNonCancelable.launch(EmptyCoroutineContext) {
            try {
                // While skipping, visible popups are hidden and requeued; otherwise at most one
                // pending message is shown per call.
                if (shouldSkipMessage) {
                    withContext(Dispatchers.Main) { hideMessages() }
                } else {
                    getAvailableMessage()?.let { processMessage(it) }
                }
            } catch (e: Throwable) {
                Logger.e(TAG, e)
            }
        }
    }

    private fun getAvailableMessage(): PlayerDialogNotification? {
        // In MultipleGamesActivity lobby messages are passed over and the first non-lobby message
        // is taken; elsewhere the queue head is used, and an empty queue gives null.
        return if (getActivity() is MultipleGamesActivity) pendingMessage.firstOrNull {
            !MessageUtils.isLobbyMessage(Gson().fromJson(it.data.dialogInfoJson,
                DialogInfo::class.java))
        } else pendingMessage.peek()
    }
}
