package com.bralevo.unified.login.loginpopups

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The pop-ups that follow a login, shown over the login screen before it closes: the message
 * the licensee shows after login. Once they are done (the message closed), the user service hears
 * that they are shown, and the login screens close on it. Survives the screen's recreation (in its view model).
 */
class LoginPopupsManager(private val middleLayer: MiddleLayer, savedInstanceState: Bundle?) {

    lateinit var fragmentManager: FragmentManager

    private var fingerprintHelper: FingerprintHelper? = null

    /** True once this login's pop-ups were handled, kept across the process's restore. */
    private var popupsProcessed = savedInstanceState?.getBoolean(POPUPS_PROCESSED) ?: false

    private val launchGame = MutableSharedFlow<Pair<String?, String?>>()

    fun injectFingerprintHelper(fingerprintHelper: FingerprintHelper) {
        this.fingerprintHelper = fingerprintHelper
    }

    /** A game a pop-up asks to launch, with the balance the login screen shows meanwhile. */
    fun launchGameListener(): Flow<Pair<String?, String?>> = launchGame

    fun processLogin(loginEvent: LoginEvent) {
        if (loginEvent.loginState != LoginState.LoggedIn) return
        popupsProcessed = false
        processRemainingPopups()
    }

    /** Shows what is still waiting after login, then reports the pop-ups as shown. */
    fun processRemainingPopups() {
        if (popupsProcessed || !this::fragmentManager.isInitialized) return
        if (!middleLayer.userService.userState.isLoggedIn) return
        popupsProcessed = true
        if (middleLayer.repository.licenseeSettings.isAfterLoginPopupEnabled) {
            // the login screen it shows over stays until it is closed
            middleLayer.lobby.commonDialogs.showAfterLoginMessage(fragmentManager)
        } else {
            middleLayer.userService.setLoginPopupsShown()
        }
    }

    /** An answer to an alert of the login screen: the after-login message's closes the pop-ups. */
    fun onAlertButtonClicked(requestId: Int) {
        if (requestId == AFTER_LOGIN_MESSAGE_REQUEST) middleLayer.userService.setLoginPopupsShown()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(POPUPS_PROCESSED, popupsProcessed)
    }

    companion object {
        private const val POPUPS_PROCESSED = "loginPopupsProcessed"
        /** CommonDialogs.showAfterLoginMessage's request. */
        private const val AFTER_LOGIN_MESSAGE_REQUEST = 54
    }
}
