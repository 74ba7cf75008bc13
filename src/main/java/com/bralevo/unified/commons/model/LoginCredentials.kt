/*
 * Holds one player's login inputs, auth tokens and named custom tokens in mutable fields, and
 * derives a regulation string from the stored jurisdictions; reset() empties all of it so the
 * instance can be reused.
 */
package com.bralevo.unified.commons.model

class LoginCredentials {
    var loginName: String = ""
    var password: String = ""
    var passToken: String = ""
    var umsToken: String = ""
    var playerJurisdictions: String? = ""
    /**
     * Keys are lowercase and lookups lowercase the jurisdiction first, so "GB" and "gb" both give
     * "UK".
     */
    private val jurisdictionToRegulationMapping = mapOf("gb" to "UK")

    // Auth data
    var casinoAuthToken: String = ""
    var umsAuthToken: String = ""
    var externalToken: String = ""
    var userName: String = ""
    var userHashId: String = ""
    var currencyId: String = ""
    var loginTime: String = ""

    /**
     * Adding a token under an existing name replaces its value.
     */
    private val customTokens: MutableMap<String, String> = HashMap()

    fun addCustomToken(name: String, token: String) {
        customTokens.put(name, token)
    }

    fun addCustomTokens(tokens: Map<String, String>) = customTokens.putAll(tokens)

    fun getCustomToken(name: String): String? = customTokens.get(name)

    private fun isUnknownJurisdiction(jurisdiction: String) =
            !jurisdictionToRegulationMapping.containsKey(jurisdiction.lowercase())

    fun regulationTypeByJurisdiction(type: String): String {
        var result = type

        val regulationType = RegulationType.findRegulationType(type)
        // Null or blank jurisdictions return type unchanged; a mapped one wins, e.g. "GB" gives
        // "UK"; an unmapped one such as "de" gives "COM" if type resolves to RegulationType.UK,
        // else type itself.
        playerJurisdictions?.let { jurisdiction ->
            if (jurisdiction.isBlank()) return@let

            // Under UK regulation, jurisdictions without a mapping fall back to COM
            result = if (regulationType == RegulationType.UK && isUnknownJurisdiction(jurisdiction))
                "COM" else jurisdictionToRegulationMapping[jurisdiction.lowercase()] ?: result
        }
        return result
    }

    /**
     * Jurisdictions go back to empty, not null.
     */
    fun reset() {
        loginName = ""
        password = ""
        passToken = ""
        umsToken = ""
        casinoAuthToken = ""
        umsAuthToken = ""
        externalToken = ""
        userName = ""
        userHashId = ""
        currencyId = ""
        loginTime = ""
        playerJurisdictions = ""
        customTokens.clear()
    }
}
