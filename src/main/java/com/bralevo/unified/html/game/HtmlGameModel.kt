package com.bralevo.unified.html.game

import android.net.Uri
import android.webkit.URLUtil
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameEngine.Type
import com.bralevo.unified.commons.model.GameInfo.GameTechnology
import com.bralevo.unified.commons.model.GameInfo.GameTechnology.BINGO
import com.bralevo.unified.commons.model.GameInfo.GameTechnology.BINGO_SLOTS
import com.bralevo.unified.commons.model.GameInfo.GameTechnology.GPAS
import com.bralevo.unified.commons.model.GameInfo.GameTechnology.LIVE
import com.bralevo.unified.commons.model.GameInfo.GameTechnology.NGM
import com.bralevo.unified.commons.model.GameInfo.GameTechnology.QSP
import com.bralevo.unified.commons.model.GameInfo.IntegrationType
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient

/**
 * Model of an HTML game: builds launch URLs and exposes game and lobby state.
 */
class HtmlGameModel(
    private val webViewClient: UnifiedWebViewClient,
    val lobby: GamesLobbyInterface,
    private val gameInfo: LobbyGameInfo,
    realMode: Boolean
) : HtmlGameContract.Model {

    /**
     * Last page URI recorded by setCurrentUrl; isUrlToGame compares links against its host and
     * path and does nothing while it is still null.
     */
    private var currentUri: Uri? = null
    override val integrationType: IntegrationType? = gameInfo.integrationType
    /**
     * The initializer writes the backing field directly without running the setter, so the lobby
     * is only synced by the assignment in init; afterwards every write goes to the lobby first,
     * then to the field.
     */
    override var isRealMode: Boolean = realMode
        set(value) {
            lobby.isRealMode = value
            field = value
        }
    override val gameId: String = gameInfo.id
    @Type
    private val engineType: Int

    override val isRealityCheckEnabled: Boolean
        get() = lobby.licenseeSettings.realityCheck.isInGameEnabled

    override val isLoggedIn: Boolean
        get() = lobby.userInfo.isLoggedIn

    override val isIgtMode: Boolean
        get() = integrationType == IntegrationType.IGT

    override val isGpasGame: Boolean
        get() = GPAS.value == gameInfo.gameTechnology || gameId.startsWith(GPAS_GAME_PREFIX)

    override val isLiveGame: Boolean
        get() = LIVE.value == gameInfo.gameTechnology || engineType == 4

    override val isWebServerRequired: Boolean
        get() = NGM.value == gameInfo.gameTechnology
                || GPAS.value == gameInfo.gameTechnology
                || BINGO.value == gameInfo.gameTechnology
                || BINGO_SLOTS.value == gameInfo.gameTechnology

    init {
        engineType = gameInfo.engineType
        // Assigning through the property runs the setter, pushing the starting mode to
        // lobby.isRealMode at construction.
        this.isRealMode = realMode
    }

    override suspend fun getGameUrl(): String {
        var gameId = this@HtmlGameModel.gameId
        // For engine type 4 a non-empty liveGameId replaces the lobby id, and that id is then used
        // both for the version lookup and for the URL placeholders.
        if (gameInfo.engineType == 4) {
            if (gameInfo.liveGameId != null && !gameInfo.liveGameId!!.isEmpty()) {
                gameId = gameInfo.liveGameId!!
            }
        }

        var gameLaunchUrl: String? = null

        // In either mode the technology setting's gameLaunchUrl is taken only when non-empty;
        // otherwise gameLaunchUrl stays null so the pattern falls back further down.
        if (isRealMode) {
            val url = lobby.getGameTechnologySetting(gameInfo.gameTechnology).gameLaunchUrl
            if (url != null && !url.isEmpty()) {
                gameLaunchUrl = url
            }

        } else {
            val url = lobby.getGameTechnologySetting(gameInfo.gameTechnology).gameLaunchUrl
            if (url != null && !url.isEmpty()) {
                gameLaunchUrl = url
            }
        }

        val gameUrl = gameInfo.gameURL
        val isWhiteLabelWithGameURL = lobby.isWhiteLabelBuild && gameUrl != null && !gameUrl.isEmpty()

        val url: String?
        if (isWhiteLabelWithGameURL && URLUtil.isValidUrl(gameUrl)) {
            url = gameUrl
        } else {
            // A white label game URL that is not a full URL is used as the launch URL pattern
            if (isWhiteLabelWithGameURL) {
                gameLaunchUrl = gameUrl
            }
            // Fallback order: white label game URL, then the technology's gameLaunchUrl, then
            // getUrlType.
            val urlPattern = gameLaunchUrl ?: getUrlType(gameInfo.gameTechnology)

            val version = lobby.getGameVersionById(gameId)
            val tableId = gameInfo.tableId
            val networkId = gameInfo.networkId
            val physicalTableId = gameInfo.physicalTableId
            // Engine types 3 and 4 swap the temptoken placeholder for a different token
            // placeholder before the lobby fills in the pattern.
            val overriddenPlaceholders = getOverriddenPlaceholders(engineType)
            url = lobby.getUrl(
                urlPattern,
                gameId,
                version,
                tableId,
                networkId,
                physicalTableId,
                overriddenPlaceholders
            )
        }
        return addAdditionalParams(engineType, url)
    }

    override val gameTechnology: GameTechnology
        get() = GameTechnology.valueOf(gameInfo.gameTechnology.uppercase())

    fun addAdditionalParams(@Type engineType: Int, url: String?): String {
        val uri = Uri.parse(url)

        val uriBuilder = uri.buildUpon()

        val additionalQueryParams = getAdditionalQueryParams(engineType)

        val gameTechnology = gameInfo.gameTechnology

        // Bingo and bingo slots games never get the extra query parameters.
        if (gameTechnology != BINGO.value && gameTechnology != BINGO_SLOTS.value) {
            for ((key, value) in additionalQueryParams) {
                uriBuilder.appendQueryParameter(key, value)
            }
        }

        // Mode value: 1 in real mode, 2 for a logged-in user with logged-in demo enabled on a non
        // quick spin game, else 0.
        val realMode = when {
            isRealMode -> 1
            lobby.userInfo.isLoggedIn && lobby.isDemoModeLoggedInEnabled && !isQuickSpinGame -> 2
            else -> 0
        }
        // The greedy first group makes this rewrite the single digit after the last "real=", e.g.
        // "?real=0&lang=en" becomes "?real=2&lang=en"; URLs without "real=" and a digit come back
        // unchanged. Kotlin interpolates only $realMode, so $1 and $3 reach the regex as group
        // references.
        return uriBuilder.build().toString().replaceFirst("(^.*real=)(\\d)(.*$)".toRegex(), "$1$realMode$3")
    }

    val isQuickSpinGame: Boolean
        get() = QSP.value == gameInfo.gameTechnology || gameId.endsWith(QSP_GAME_POSTFIX)

    fun getAdditionalQueryParams(
        @Type engineType: Int
    ): MutableMap<String, String> {
        val params = HashMap<String, String>()

        // Only engine type 3 gets parameters; every other type yields an empty map, so nothing is
        // appended.
        if (engineType == 3) {
            params.put(VIEWPORT_PARAM_NAME, VIEWPORT_PARAM_VALUE)
            params.put(SWIPEUPOFF_PARAM_NAME, SWIPEUPOFF_PARAM_VALUE)
        }

        return params

    }

    override fun isGameExists(nextGameId: String): Boolean {
        return lobby.isGameExists(nextGameId, false)
    }

    override suspend fun hasGameAdvisor(): Boolean? {
        // Passes on whatever the lobby reports, including null when it has no answer.
        lobby.hasGameAdvisor(gameId)?.let { return it }
        return null
    }

    override fun isGameInstalled(nextGameId: String?): Boolean {
        // nextGameId must be non-null; a null throws NullPointerException before the lobby is
        // asked.
        val launchGameParams = LaunchGameParams(nextGameId!!)
        launchGameParams.htmlGameLaunch = true
        return lobby.isGameInstalled(nextGameId, launchGameParams)
    }

    override val isRedirectMode: Boolean
        get() = gameInfo.integrationType == IntegrationType.REDIRECT

    override fun isUrlToGame(url: String?): String? {
        // A link counts as a switch to another game only for engine type 3 after setCurrentUrl has
        // run; it must keep the current host and path, and its "game" parameter must name a
        // different id that the lobby confirms exists. For example, ".../play?game=b" while on
        // ".../play?game=a" returns "b".
        if (engineType == 3 && currentUri != null) {
            val newUrl = Uri.parse(url)
            if (currentUri?.host == newUrl.host && currentUri?.path == newUrl.path) {
                val nextGameId = newUrl.getQueryParameter(GAME_PARAMETER_KEY)
                if (nextGameId != null && nextGameId != gameId && lobby.isGameExists(nextGameId, true)) {
                    return nextGameId
                }
            }
        }
        return null
    }

    override suspend fun getUrl(pageType: String): String? {
        return lobby.getUrl(pageType, gameId)
    }

    override fun registerHtcmdCommandHandler(
        commandName: String,
        commandHandler: HtcmdCommandHandler
    ) {
        webViewClient.registerHtcmdCommandHandler(commandName, commandHandler)
    }

    override fun unregisterHtcmdCommandHandler(handler: HtcmdCommandHandler?) {
        webViewClient.unregisterHtcmdCommandHandler(handler)
    }

    fun getUrlType(gameTechnology: String): String {
        // With no launchUrl configured, the result is a marker pattern such as
        // "LAUNCH_URL_FOR_ngm_IS_EMPTY", built from the technology string as given.
        return lobby.getGameTechnologySetting(gameTechnology).launchUrl
            ?: "LAUNCH_URL_FOR_${gameTechnology}_IS_EMPTY"
    }

    /**
     * Returns a fresh mutable map on each call; engine types other than 3 and 4 get it empty.
     */
    fun getOverriddenPlaceholders(@Type engineType: Int): MutableMap<String, String> {
        val overriddenPlaceholders = HashMap<String, String>()
        when (engineType) {
            3 -> overriddenPlaceholders.put("temptoken", "{htmltoken}")
            4 -> overriddenPlaceholders.put("temptoken", "{livetoken}")
        }
        return overriddenPlaceholders
    }

    override fun setCurrentUrl(url: String) {
        this.currentUri = Uri.parse(url)
    }

    companion object {
        const val SWIPEUPOFF_PARAM_NAME: String = "swipeUpOff"
        const val VIEWPORT_PARAM_NAME: String = "viewport"
        const val SWIPEUPOFF_PARAM_VALUE: String = ""
        const val VIEWPORT_PARAM_VALUE: String = "css"
        const val GAME_PARAMETER_KEY: String = "game"
        const val GPAS_GAME_PREFIX: String = "gpas_"
        const val QSP_GAME_POSTFIX: String = "_qsp"
    }
}
