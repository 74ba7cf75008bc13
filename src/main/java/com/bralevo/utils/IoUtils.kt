package com.bralevo.utils

import java.io.InputStream

object IoUtils {

    /** The whole stream as UTF-8 text; the stream is closed. */
    fun readStream(stream: InputStream): String = stream.bufferedReader().use { it.readText() }
}
