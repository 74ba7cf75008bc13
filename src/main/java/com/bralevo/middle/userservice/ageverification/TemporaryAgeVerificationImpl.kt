package com.bralevo.middle.userservice.ageverification

import com.bralevo.middle.data.Repository
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.game.LaunchGameParams

/**
 * Keeps the confirmation in memory only, for the app's run. A logged-in player has already given
 * their age to the account.
 */
class TemporaryAgeVerificationImpl(
    private val userService: UserService,
    private val repository: Repository
) : TemporaryAgeVerification {

    private var verified = false
    private var parkedGameParams: LaunchGameParams? = null

    override val gameParams: LaunchGameParams?
        get() = parkedGameParams

    override fun needToVerify(): Boolean =
        repository.isAgeVerificationInDemoModeEnabled() && !verified && !userService.userState.isLoggedIn

    override fun setGameParams(gameParams: LaunchGameParams) {
        parkedGameParams = gameParams
    }

    override fun setVerified() {
        verified = true
        parkedGameParams = null
    }
}
