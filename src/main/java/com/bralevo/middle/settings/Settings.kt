package com.bralevo.middle.settings

/**
 * The player's stored settings (prefs "settings").
 */
interface Settings {

    var encryptedPassword: String

    var fingerprintDisabledExpirationTimeInMillis: Long

    var fingerprintReauthenticationTimeInMillis: Long

    var fingerprintUserString: String

    var isFingerprintEnabled: Boolean
}
