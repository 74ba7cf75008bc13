package com.bralevo.unified.login.autologin

import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.commons.game.LaunchGameParams

/** The login a page hands over (after registration, or with a token), and where it goes on to. */
interface AutoLoginContract {

    interface Navigator {
        fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean)
        fun navigateToRedirectUrl(url: String)
        fun showDeposit()
        fun runGame(params: LaunchGameParams)
        fun navigateToForceUpdateScreen()
        fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean)
        fun closeCurrentScreen()
    }
}
