package ua.pp.ihorzak.alog

/**
 * Turns one object of type T into the text written to the log.
 */
fun interface ALogFormatterDelegate<T> {
    fun toLoggingString(`object`: T): String?
}
