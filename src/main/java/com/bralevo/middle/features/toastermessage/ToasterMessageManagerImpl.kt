package com.bralevo.middle.features.toastermessage

import com.bralevo.casino.gateway.game.messages.common.PlayerToasterNotification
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
import com.bralevo.unified.commons.dialogs.AutoplayStateInterface
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.MessageStateInterface
import com.bralevo.unified.commons.dialogs.Suspendable
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Shows the server's toaster messages over the resumed activity. Those that come while the
 * activity holds messages back wait, and show together once it lets them. A toaster for the game
 * in the foreground asks that game to stop its autoplay.
 */
class ToasterMessageManagerImpl(
    private val network: Network,
    private val commonDialogs: CommonDialogs,
    userService: UserService,
    gamesRepository: GamesRepository,
    private val gameLayer: GameLayer,
    suspendable: Suspendable,
    repository: Repository,
) : IMSMessagesManagerImpl(network, suspendable, gamesRepository, repository), MessageStateInterface,
    AutoplayStateInterface {

    private val pendingMessages = mutableListOf<String>()
    private val shownFlow = MutableStateFlow(false)

    override val isAnyMessageOnScreenFlow: Flow<Boolean> = shownFlow

    override val stopAutoplay = MutableSharedFlow<Boolean>()

    private val shouldSkipMessage: Boolean
        get() = (getActivity() as? IMSEngagementMessagesListener)?.shouldSkipMessage() == true

    init {
        userService.userStateFlow
            .distinctUntilChanged()
            .onEach { clearMessages() }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
    }

    override fun isShown(): Flow<Boolean> = shownFlow

    override fun isGameCurrentlyInForeground(gameCode: String) = gameLayer.isGameInForeground(gameCode)

    override fun subscribeOnMessage() {
        network.networkManager
            .registerEventHandler(PlayerToasterNotification::class.java)
            .onEach {
                try {
                    if (!skipMessage(it.data.dialogInfoJson)) {
                        pendingMessages.add(it.data.dialogInfoJson)
                        processPendingMessages()
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                }
            }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
            .let { jobs.add(it) }

        network.networkManager
            .registerEventHandler(UMSGW_NotifyActionClosedNotification::class.java)
            .onEach { closed ->
                pendingMessages.removeAll { dialogInfo(it).dialogId == closed.data.actionId }
            }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
            .let { jobs.add(it) }
    }

    override fun processPendingMessages(skipVisibleMessages: Boolean) {
        if (!featureEnabled || shouldSkipMessage || pendingMessages.isEmpty()) return
        val messages = pendingMessages.toList()
        pendingMessages.clear()
        commonDialogs.showToasterMessageDialog(getActivity(), messages)
        shownFlow.value = true
        if (messages.any { !MessageUtils.isLobbyMessage(dialogInfo(it)) }) stopAutoplay.onNext(true)
        messages.forEach { dialogInfo(it).dialogId?.let(::sendMessageHasShown) }
    }

    override fun clearMessages() {
        pendingMessages.clear()
        if (shownFlow.value) commonDialogs.closeToasterMessageDialog(getActivity())
        shownFlow.value = false
    }

    private fun dialogInfo(json: String): DialogInfo = Gson().fromJson(json, DialogInfo::class.java)

    companion object {
        private const val TAG = "ToasterMessageManager"
    }
}
