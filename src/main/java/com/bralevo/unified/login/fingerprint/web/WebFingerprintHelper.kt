package com.bralevo.unified.login.fingerprint.web

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.login.fingerprint.FingerprintHelper

/** The fingerprint in the web login: the page's biometric commands. */
interface WebFingerprintHelper : FingerprintHelper {
    fun onAuthenticationCommand(command: Htcmd)
}
