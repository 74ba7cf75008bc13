package com.bralevo.unified.html.protocols

import androidx.fragment.app.FragmentActivity
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.html.game.HtmlMessageView
import com.bralevo.unified.html.model.GameError
import com.bralevo.unified.utils.Logger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The messages between the app and a game page. Both ways a message is a JSON object whose "event"
 * names it, its other keys being its parameters. The page posts them to its window (the wrapper
 * page hands its game frame's on); the app posts its own to the page's window with [loadUrl], as a
 * JSON string or, for integrations without sendstring commands, as an object.
 *
 * From the page: init(version, features), loadProgress(progress), loadingVisible(visible),
 * error(code, message), busy(ui, round, autoplay), close(goToHomePage), reload, redirect(url),
 * openPage(pageType, url, ignoreNavigation), switchGame(gameId), windowId(windowSessionId),
 * playForReal, helpSearch, realityCheck(dialogId, message, positiveButton, negativeButton).
 * To the page: resize(fullScreen), balance(balance), shutdownAutoplay, closeRequest, pause, resume,
 * messageOnScreen(visible), realityCheckResult(dialogId, button).
 */
class MessageManager(
    private val view: HtmlMessageView,
    private val gameWrapper: GameWrapper,
    private val integrationType: GameInfo.IntegrationType?,
    private val gameId: String,
    private val loadUrl: (String) -> Unit,
) {

    /** A reality check the page asks the player for. */
    data class RealityCheckRequest(val dialogId: String, val message: String, val positiveButton: String, val negativeButton: String)

    val sender = Sender()

    /** Takes the reality checks the page asks for. */
    var realityCheckListener: ((RealityCheckRequest) -> Unit)? = null

    private var isGameReady = false

    inner class Sender {

        fun onResize(isFullScreen: Boolean) = send("resize", "fullScreen" to isFullScreen)

        fun send(event: String, vararg params: Pair<String, Any>) {
            val message = JsonObject().apply {
                addProperty(KEY_EVENT, event)
                params.forEach { (key, value) -> add(key, gson.toJsonTree(value)) }
            }.toString()
            val posted = if (integrationType?.isSendStringCommands == false) message else gson.toJson(message)
            loadUrl("javascript:window.postMessage($posted, '*');")
        }
    }

    /** Null for a message that isn't a JSON object naming its event. */
    fun parsePostMessage(message: String): JsonObject? = try {
        JsonParser.parseString(message).takeIf { it.isJsonObject }?.asJsonObject?.takeIf { it.has(KEY_EVENT) }
    } catch (e: Exception) {
        Logger.w(exception = e) { "Not a game message: $message" }
        null
    }

    fun onPostMessage(message: JsonObject?) {
        message ?: return
        when (message.string(KEY_EVENT)) {
            "init" -> view.onInitializationRequest(
                message.string("version").orEmpty(),
                message.get("features")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
            )
            "loadProgress" -> view.setLoadingViewProgress(message.get("progress")?.asInt ?: 0)
            "loadingVisible" -> view.setLoadingVisible(message.boolean("visible"))
            "error" -> view.onErrorReceived(gson.fromJson(message, GameError::class.java))
            "busy" -> gameWrapper.busyManager.forGame(gameId).run {
                message.get("ui")?.let { notifyUiState(it.asBoolean) }
                message.get("round")?.let { notifyRoundState(it.asBoolean) }
                message.get("autoplay")?.let { notifyAutoplayState(it.asBoolean) }
            }
            "close" -> view.onCloseGameCommand(message.boolean("goToHomePage"))
            "reload" -> view.onReload()
            "redirect" -> message.string("url")?.let { view.redirect(it) }
            "openPage" -> message.string("pageType")?.let {
                view.openPage(it, message.string("url"), message.boolean("ignoreNavigation"))
            }
            "switchGame" -> message.string("gameId")?.let { view.switchGame(LaunchGameParams(it)) }
            "windowId" -> view.saveWindowId(message.string("windowSessionId"))
            "playForReal" -> view.playForReal()
            "helpSearch" -> view.showHelpSearch()
            "realityCheck" -> realityCheckListener?.invoke(
                RealityCheckRequest(
                    message.string("dialogId").orEmpty(),
                    message.string("message").orEmpty(),
                    message.string("positiveButton") ?: "LOBBY_POPUP_YES",
                    message.string("negativeButton") ?: "LOBBY_POPUP_NO",
                )
            )
            else -> Logger.d("Unhandled game message: $message")
        }
    }

    /** Shows the game's error; closing the dialog closes the game (request 4). */
    fun onGameError(gameError: GameError) {
        val activity = gameWrapper as? FragmentActivity ?: return
        gameWrapper.lobby.commonDialogs.builder()
            .message(gameError.message ?: I18N.get("LOBBY_HTML_GAME_ERROR_MESSAGE"))
            .requestId(ERROR_REQUEST_ID)
            .show(activity)
    }

    fun onGameReady() {
        isGameReady = true
    }

    fun setBalance(balance: Long) = sender.send("balance", "balance" to balance)

    fun sendShutdownAutoplay() = sender.send("shutdownAutoplay")

    fun onAnyMessageOnScreen(isOnScreen: Boolean) = sender.send("messageOnScreen", "visible" to isOnScreen)

    fun onResume() = sender.send("resume")

    fun onPause() = sender.send("pause")

    /** A loaded game of an integration that closes on request is asked first, and answers "close". */
    fun isCloseRequestNeeded(): Boolean = integrationType?.isCloseRequestNeeded == true && isGameReady

    fun closeGameRequest() = sender.send("closeRequest")

    private fun JsonObject.string(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.boolean(key: String): Boolean = get(key)?.takeUnless(JsonElement::isJsonNull)?.asBoolean ?: false

    companion object {
        const val KEY_EVENT = "event"
        const val ERROR_REQUEST_ID = 4
        private val gson = Gson()
    }
}
