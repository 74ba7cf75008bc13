package com.bralevo.unified.commons.webkit

import com.bralevo.unified.commons.fingerprint.FingerprintPolicy
import com.google.gson.annotations.SerializedName

/**
 * The JSON "message" of a page's "command": [classId] says what it asks (3 page loaded, 6 log in
 * with the credentials it carries, 666 close the page).
 */
data class HtcmdMessage(
    val classId: Int = 0,
    val username: String = "",
    val password: String = "",
    val customerID: String? = null,
    @SerializedName("stayOnPage")
    val isStayOnPage: Boolean = false,
    val fingerprintPolicy: FingerprintPolicy = FingerprintPolicy.EMPTY
)
