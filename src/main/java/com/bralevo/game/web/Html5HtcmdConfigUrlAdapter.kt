package com.bralevo.game.web

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter
import java.net.URLDecoder

/**
 * Adapts "htcmd:<action>?<params>" URLs, and the URLs that [commandMapping] names, to commands.
 * Each mapping key is a regular expression that a whole URL must match, and its value the
 * command's action; the first matching key wins. A command's parameters are its URL's query
 * parameters.
 */
class Html5HtcmdConfigUrlAdapter(
    private val commandMapping: Map<String, String>?,
) : HtcmdUrlAdapter {

    companion object {
        private const val HTCMD_SCHEME = "htcmd:"
    }

    override fun adapt(url: String): Htcmd? {
        val action = if (url.startsWith(HTCMD_SCHEME)) {
            url.removePrefix(HTCMD_SCHEME).trimStart('/').substringBefore('?').substringBefore('#').trimEnd('/')
        } else {
            commandMapping?.entries?.firstOrNull { (pattern, _) -> Regex(pattern).matches(url) }?.value
        }
        if (action.isNullOrEmpty()) return null
        return Htcmd(action, queryParams(url))
    }

    private fun queryParams(url: String): Map<String, String> =
        url.substringBefore('#').substringAfter('?', "").split('&')
            .filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    // A malformed escape is kept as the page wrote it.
    private fun decode(text: String): String =
        runCatching { URLDecoder.decode(text, "UTF-8") }.getOrDefault(text)
}
