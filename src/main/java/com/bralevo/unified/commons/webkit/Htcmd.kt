package com.bralevo.unified.commons.webkit

/**
 * A command a web page sends the app, by an "htcmd:" URL or a URL the command mapping names:
 * the [action] handlers are registered for, and the URL's query parameters.
 */
data class Htcmd(
    val action: String,
    val params: Map<String, String> = emptyMap(),
) {

    /** Whether the page stays open after the login the command asks for ("stayOnPage=1"). */
    val isStayOnPage: Boolean
        get() = get("stayOnPage")?.toIntOrNull() == 1

    operator fun get(name: String): String? = params[name]
}
