package com.bralevo.unified.commons.localization

/**
 * The app's texts by key, in the language of [currentLocale]. A key without a text reads as the
 * key itself, so callers pass the key as their default.
 */
object I18N {

    private var texts: Map<String, String> = emptyMap()
    private val placeholderLambdas: MutableMap<String, () -> String> = LinkedHashMap()

    var isInitialized: Boolean = false
        private set

    var currentLocale: String = ""
        private set

    fun get(): I18N = this

    /**
     * Takes the texts loaded for [locale], replacing any held before.
     */
    fun setTexts(locale: String, texts: Map<String, String>) {
        this.texts = HashMap(texts)
        currentLocale = locale
        isInitialized = true
    }

    /**
     * Every [placeholder] in a text is replaced by what [lambda] gives when the text is read.
     */
    fun setLambdaForReplacePlaceholder(placeholder: String, lambda: () -> String) {
        placeholderLambdas[placeholder] = lambda
    }

    /**
     * The text for [key] with its placeholders filled, or null when there is none.
     */
    fun getValueOrNull(key: String?): String? = key?.let { texts[it] }?.let(::replacePlaceholders)

    /**
     * The text for [key]; [key] itself when there is none, and "" for a null key.
     */
    operator fun get(key: String?): String = getValueOrNull(key) ?: key.orEmpty()

    /**
     * The text for [key] filled with [args] by [String.format].
     */
    fun getFormatted(key: String, vararg args: Any?): String = get(key).format(*args)

    /**
     * The localized name of a game type such as "slot", or the type itself.
     */
    fun getGameType(gameType: String): String = get(gameType)

    private fun replacePlaceholders(text: String): String =
        placeholderLambdas.entries.fold(text) { result, (placeholder, lambda) ->
            if (result.contains(placeholder)) result.replace(placeholder, lambda()) else result
        }
}
