package com.bralevo.middle.features

import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.middle.features.utils.MessageUtils
import com.bralevo.middle.network.Network
import com.bralevo.unified.commons.IMSEngagementMessagesManager
import com.bralevo.unified.commons.dialogs.Suspendable
import kotlinx.coroutines.Job

/**
 * The common part of the managers that show the server's engagement messages: the resumed
 * activity they show over, their subscriptions, and which messages they pass over.
 */
abstract class IMSMessagesManagerImpl(
    private val network: Network,
    protected val suspendable: Suspendable,
    protected val gamesRepository: GamesRepository,
    protected val repository: Repository,
) : IMSEngagementMessagesManager {

    /** The subscriptions made by [subscribeOnMessage], cancelled on the next [init]. */
    protected val jobs = mutableListOf<Job>()

    private lateinit var activity: FragmentActivity

    val featureEnabled: Boolean
        get() = repository.isConfigInitialized && repository.licenseeSettings.isPopupMessagesEnabled

    /** Subscribes to the server's messages once the configs are loaded. */
    fun init() {
        jobs.forEach { it.cancel() }
        jobs.clear()
        if (featureEnabled) subscribeOnMessage()
    }

    protected abstract fun subscribeOnMessage()

    abstract fun clearMessages()

    abstract fun isGameCurrentlyInForeground(gameCode: String): Boolean

    /** The last resumed activity; messages show over it. */
    fun getActivity(): FragmentActivity = activity

    override fun onResume(activity: FragmentActivity) {
        this.activity = activity
    }

    override fun onPause() {}

    /** A message for a game is shown only while that game is in the foreground. */
    protected fun skipMessage(dialogInfoJson: String): Boolean {
        val dialogInfo = Gson().fromJson(dialogInfoJson, DialogInfo::class.java)
        return !MessageUtils.isLobbyMessage(dialogInfo) && !isGameCurrentlyInForeground(dialogInfo.gameCode!!)
    }

    protected fun sendMessageHasShown(dialogId: String) {
        network.networkManager.getServiceImplementation(IGameService::class.java).dialogShown(dialogId)
    }
}
