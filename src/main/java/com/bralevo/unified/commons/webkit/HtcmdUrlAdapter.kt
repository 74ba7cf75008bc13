package com.bralevo.unified.commons.webkit

interface HtcmdUrlAdapter {
    fun adapt(url: String): String
}
