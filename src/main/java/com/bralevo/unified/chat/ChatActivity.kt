package com.bralevo.unified.chat

import android.os.Bundle
import androidx.annotation.IdRes
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.R
import com.bralevo.unified.commons.model.GameInfo

/**
 * The chat with support on a screen of its own, as a game opens it: closing the chat closes the
 * screen, and the lobby's navigation isn't offered here.
 */
class ChatActivity : BaseActivity() {

    override val popupFragmentContainerId = R.id.popup_content_layout

    @IdRes
    override val fragmentContainerId: Int = R.id.content_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submenu)
        if (savedInstanceState == null) {
            replaceFragment(ChatFragment.newInstance())
        }
    }

    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) {}

    override fun showSuccessfulRegistrationMessage() {}

    override fun showMenu() {}

    override fun showRegistration(gameInfo: GameInfo?) {}

    override fun showSearch(searchText: String?) {}

    override fun showDeposit() {}

    override fun showLogin(selectBottomNavigationItem: Boolean) {}

    override fun closeCurrentScreen() = finish()

    override fun goToMainScreen() = finish()

    override fun enqueueClosingCurrentScreen() = finish()

    override fun onReconnectionDialogClose() = finish()
}
