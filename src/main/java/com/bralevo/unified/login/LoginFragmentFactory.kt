package com.bralevo.unified.login

import com.bralevo.middle.data.Repository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.LaunchGame
import com.bralevo.middle.userservice.MenuItemAction
import com.bralevo.middle.userservice.None
import com.bralevo.middle.userservice.OpenDeposit
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.login.nativelogin.LoginFragment
import com.bralevo.unified.login.weblogin.WebLoginFragment

/** Which login screen the licensee uses, and what a login is for. */
object LoginFragmentFactory {

    /** The licensee's login page (the URLs configuration's "login") when it uses one, else the app's own form. */
    @Suppress("UNUSED_PARAMETER")
    fun builder(repository: Repository, getUrls: GetUrls): BaseLoginFragment.Builder<*> =
        if (repository.licenseeSettings.isWebLoginEnabled) {
            WebLoginFragment.builder()
        } else {
            LoginFragment.Builder()
        }

    /** A game to launch wins over a menu item to open, which wins over the deposit. */
    fun buildAfterLoginAction(
        menuItemId: String?,
        gameInfo: GameInfo?,
        analyticsParams: Map<String, String>?,
        openDeposit: Boolean?
    ): AfterLoginAction = when {
        gameInfo != null -> LaunchGame(gameInfo, analyticsParams)
        menuItemId != null -> MenuItemAction(menuItemId)
        openDeposit == true -> OpenDeposit
        else -> None
    }
}
