package com.bralevo.unified.login

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AndroidViewModel
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import com.bralevo.unified.login.loginpopups.LoginPopupsManager

/**
 * What a login screen keeps while it is recreated: its pop-ups manager (handed the new screen's
 * fragment manager each time) and the fingerprint flow's state.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    val fingerprintModel = FingerprintHelper.Model()

    private var loginPopupsManager: LoginPopupsManager? = null

    fun getLoginPopupsManager(
        fragmentManager: FragmentManager,
        fingerprintHelper: FingerprintHelper?,
        savedInstanceState: Bundle?
    ): LoginPopupsManager =
        (loginPopupsManager ?: LoginPopupsManager(getApplication<LobbyApplication>().middleLayer, savedInstanceState).also { loginPopupsManager = it }).apply {
            this.fragmentManager = fragmentManager
            fingerprintHelper?.let { injectFingerprintHelper(it) }
        }
}
