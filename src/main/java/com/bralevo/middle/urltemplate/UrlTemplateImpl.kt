package com.bralevo.middle.urltemplate

import android.content.Context
import com.bralevo.middle.IMiddleLayer
import com.bralevo.unified.utils.Logger

/**
 * Fills a URL's placeholders, written `{name}`: first from the given params, then from the session
 * (user, language, country and the tokens that web pages log in with). A token is asked of the
 * server only when the URL holds its placeholder, and only for a logged-in player; otherwise it is
 * left empty. Placeholders of other names stay for the next filler.
 */
class UrlTemplateImpl(
    private val context: Context,
    private val middleLayer: IMiddleLayer
) : UrlTemplate {

    override suspend fun processUrl(urlId: String?, url: String, params: Map<String, String>): String {
        var result = params.entries.fold(url) { filled, (name, value) -> filled.replace("{$name}", value) }
        PLACEHOLDER.findAll(result).map { it.groupValues[1] }.distinct().toList().forEach { name ->
            sessionValue(name.lowercase())?.let { result = result.replace("{$name}", it) }
        }
        return result
    }

    private suspend fun sessionValue(name: String): String? {
        val userState = middleLayer.userService.userState
        return when (name) {
            "username" -> userState.userName
            "userid" -> userState.userId
            "language" -> middleLayer.languageManager.getLocalizedLanguage(context).isoCode
            "country" -> middleLayer.repository.currentCountryCode
            else -> {
                val token = TOKENS[name] ?: return null
                if (!userState.isLoggedIn) return ""
                runCatching { token(middleLayer) }.getOrElse {
                    Logger.w(LOG_TAG, "No $name", exception = it)
                    ""
                }
            }
        }
    }

    private companion object {
        const val LOG_TAG = "UrlTemplate"
        val PLACEHOLDER = Regex("\\{([A-Za-z0-9_]+)\\}")

        /** The session's tokens by placeholder name. */
        val TOKENS: Map<String, suspend (IMiddleLayer) -> String> = mapOf(
            "temptoken" to { it.userService.getToken() },
            "htmltoken" to { it.userService.getHtmlTempToken() },
            "livetoken" to { it.userService.getLiveTempToken() },
            "live2token" to { it.userService.getLive2TempToken() },
            "cashiertoken" to { it.userService.getCashierPassToken() },
            "webchattoken" to { it.userService.getWebChatTempToken() },
            "poppasstoken" to { it.userService.getCasinoPopPassToken() },
            "authpasstoken" to { it.userService.getCasinoAuthPassToken() },
            "nonidtoken" to { it.userService.getNonIdToken() }
        )
    }
}
