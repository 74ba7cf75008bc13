package com.bralevo.unified.login.fingerprint.web

import androidx.fragment.app.Fragment
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.commons.fingerprint.FingerprintPolicy
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.dialogs.fingerprint.login.web.WebFingerprintLoginDialog
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import com.bralevo.unified.login.weblogin.WebLoginContract

/**
 * The login page's biometric commands: "processBiometricAuthentication" asks for the fingerprint
 * (in a dialog over [screen]) and logs in with the password it unlocks, "biometricsEnabled" and
 * "enableBiometrics" turn fingerprint login on where the page allows it, "reset" forgets the
 * stored credentials and the page's session.
 */
class WebFingerprintHelperImpl(
    private val fingerprintLogin: FingerprintLogin,
    private val fingerprintModel: FingerprintHelper.Model,
    private val screen: Fragment,
    private val model: WebLoginContract.Model,
    private val cookies: Cookies,
    private val settings: Settings
) : WebFingerprintHelper, WebFingerprintLoginDialog.Listener {

    private var presenter: BaseLoginContract.Presenter? = null

    override fun injectNavigator(presenter: BaseLoginContract.Presenter) {
        this.presenter = presenter
    }

    override fun onStart() {
        if (fingerprintModel.isDialogShown && screen.childFragmentManager.findFragmentByTag(DIALOG_TAG) == null) {
            fingerprintModel.isDialogShown = false
        }
    }

    override fun onAuthenticationCommand(command: Htcmd) {
        when (command.action) {
            "processBiometricAuthentication" -> if (fingerprintLogin.shouldLoginWithNativeFingerprint()) showDialog()
            "biometricsEnabled", "enableBiometrics" -> if (model.fingerprintPolicy != FingerprintPolicy.FORBIDDEN) {
                fingerprintLogin.setFingerprintLoginAvailableIfConditionsSatisfied()
            }
            "reset" -> {
                fingerprintLogin.clearCredentials()
                cookies.clear()
            }
        }
    }

    private fun showDialog() {
        if (fingerprintModel.isDialogShown) return
        fingerprintModel.isDialogShown = true
        WebFingerprintLoginDialog().show(screen.childFragmentManager, DIALOG_TAG)
    }

    override fun onFingerprintSuccess(result: String) {
        fingerprintModel.isDialogShown = false
        presenter?.doLogin(settings.fingerprintUserString, result, emptyMap())
    }

    override fun onCancelFingerprintClicked() = closed()

    override fun onShowStandardLoginClicked() = closed()

    override fun onFingerprintCancel() = closed()

    override fun onFingerprintBlocked() = closed()

    override fun onFingerprintUnexpectedResult() = closed()

    private fun closed() {
        fingerprintModel.isDialogShown = false
        fingerprintLogin.resetFingerprintState()
    }

    companion object {
        private const val DIALOG_TAG = "webFingerprintLoginDialog"
    }
}
