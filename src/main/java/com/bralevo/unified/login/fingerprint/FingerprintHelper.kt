package com.bralevo.unified.login.fingerprint

import com.bralevo.unified.login.BaseLoginContract

/** The fingerprint's part in a login screen; the screen's presenter logs in with what it unlocks. */
interface FingerprintHelper {

    /** What the fingerprint flow keeps while the screen is recreated. */
    class Model {
        var isDialogShown = false
    }

    fun injectNavigator(presenter: BaseLoginContract.Presenter)

    fun onStart()
}
