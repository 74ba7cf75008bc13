/*
 * Turns objects of one type into log text: format takes any object and passes it to
 * toLoggingString, and create wraps a delegate.
 */
package ua.pp.ihorzak.alog

abstract class ALogFormatter<T> {
    abstract fun toLoggingString(`object`: T): String?

    fun format(`object`: Any): String? {
        @Suppress("UNCHECKED_CAST")
        return toLoggingString(`object` as T)
    }

    companion object {
        fun <T> create(delegate: ALogFormatterDelegate<T>): ALogFormatter<T> {
            return DelegateALogFormatter(delegate)
        }
    }
}
