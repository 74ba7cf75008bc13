package com.bralevo.unified.login.fingerprint

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.dialogs.fingerprint.login.web.WebFingerprintLoginDialog
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.fingerprint.web.WebFingerprintHelper

/** Hands the fingerprint calls on to [helper] only while the licensee turns fingerprint login on. */
class FingerPrintDecorator<H>(private val helper: H, private val isEnabled: Boolean) :
    WebFingerprintHelper, WebFingerprintLoginDialog.Listener
    where H : WebFingerprintHelper, H : WebFingerprintLoginDialog.Listener {

    override fun injectNavigator(presenter: BaseLoginContract.Presenter) = helper.injectNavigator(presenter)

    override fun onStart() {
        if (isEnabled) helper.onStart()
    }

    override fun onAuthenticationCommand(command: Htcmd) {
        if (isEnabled) helper.onAuthenticationCommand(command)
    }

    override fun onCancelFingerprintClicked() = helper.onCancelFingerprintClicked()

    override fun onShowStandardLoginClicked() = helper.onShowStandardLoginClicked()

    override fun onFingerprintSuccess(result: String) = helper.onFingerprintSuccess(result)

    override fun onFingerprintCancel() = helper.onFingerprintCancel()

    override fun onFingerprintBlocked() = helper.onFingerprintBlocked()

    override fun onFingerprintUnexpectedResult() = helper.onFingerprintUnexpectedResult()
}
