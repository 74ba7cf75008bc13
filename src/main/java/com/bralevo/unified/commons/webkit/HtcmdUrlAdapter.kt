package com.bralevo.unified.commons.webkit

/**
 * Turns a URL a web page opens into the command it stands for, or null when it stands for none.
 */
interface HtcmdUrlAdapter {
    fun adapt(url: String): Htcmd?
}
