package com.bralevo.unified.html.features.realitycheck

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.html.game.HtmlGameContext
import com.bralevo.unified.html.protocols.MessageManager
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The reality checks a game asks for: each is shown as a dialog (request 21) once the screen is
 * active and the game is loaded and not busy, and the player's answer goes back to the game. The
 * screen runs in an activity that is the game's [GameWrapper].
 */
class RealityCheckHtml(
    private val gameContext: HtmlGameContext,
    private val messageManager: MessageManager,
) {

    private var isActive = false
    private var pending: MessageManager.RealityCheckRequest? = null

    init {
        messageManager.realityCheckListener = { request ->
            pending = request
            showPending()
        }
        combine(gameContext.gameLoaded, gameContext.busyFlow) { isLoaded, busy -> isLoaded && !busy.isBusy }
            .onEach { isFree -> if (isFree) showPending() }
            .launchIn(gameContext.activity.lifecycleScope)
    }

    fun activate() {
        isActive = true
        showPending()
    }

    /** A screen that is finishing drops the check it hasn't shown. */
    fun deactivate(isFinishing: Boolean) {
        isActive = false
        if (isFinishing) {
            pending = null
        }
    }

    fun realityCheckDialogButtonClicked(dialogId: String?, buttonId: String) {
        messageManager.sender.send("realityCheckResult", "dialogId" to dialogId.orEmpty(), "button" to buttonId)
    }

    private fun showPending() {
        val request = pending ?: return
        if (!isActive || !gameContext.gameLoaded.value || gameContext.busyFlow.value.isBusy) {
            return
        }
        pending = null
        val extras = Bundle().apply {
            putString("dialogId", request.dialogId)
            putString("positiveButtonStringId", request.positiveButton)
            putString("negativeButtonStringId", request.negativeButton)
        }
        val activity = gameContext.activity
        (activity as GameWrapper).lobby.commonDialogs.builder()
            .message(request.message)
            .positiveButton(I18N.get(request.positiveButton))
            .negativeButton(I18N.get(request.negativeButton))
            .extras(extras)
            .requestId(REQUEST_ID)
            .show(activity)
    }

    companion object {
        const val REQUEST_ID = 21
    }
}
