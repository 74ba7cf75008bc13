package ua.pp.ihorzak.alog

/**
 * A formatter that hands each object to its delegate.
 */
internal class DelegateALogFormatter<T>(private val delegate: ALogFormatterDelegate<T>) : ALogFormatter<T>() {
    override fun toLoggingString(`object`: T): String? = delegate.toLoggingString(`object`)
}
