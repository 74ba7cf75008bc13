package com.bralevo.unified.login.changepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.view.LoadingView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The new password the server asks for at login: the current one, the new one twice. Once the
 * server takes it, the screen closes and the login goes on.
 */
class ChangePasswordFragment : HeaderFragment<ChangePasswordFragment.Presenter, BaseLoginContract.Navigator>() {

    private lateinit var oldPassword: EditText
    private lateinit var newPassword: EditText
    private lateinit var confirmPassword: EditText
    private lateinit var errorText: TextView
    private lateinit var loadingView: LoadingView

    override val configType: String
        get() = "screen_login:login"

    override val screenName: String
        get() = "change_password"

    override fun createPresenter(savedInstanceState: Bundle?) = Presenter(this, navigator, middle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_change_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_CHANGE_PASSWORD_SCREEN_TITLE"))
        oldPassword = view.findViewById(R.id.old_password_field)
        newPassword = view.findViewById(R.id.new_password_field)
        confirmPassword = view.findViewById(R.id.confirm_password_field)
        errorText = view.findViewById(R.id.change_password_error_text)
        loadingView = view.findViewById(R.id.change_password_loading_view)
        oldPassword.hint = I18N.get("LOBBY_CHANGE_PASSWORD_OLD")
        newPassword.hint = I18N.get("LOBBY_CHANGE_PASSWORD_NEW")
        confirmPassword.hint = I18N.get("LOBBY_CHANGE_PASSWORD_CONFIRM")
        view.findViewById<Button>(R.id.change_password_btn).apply {
            text = I18N.get("LOBBY_CHANGE_PASSWORD_BUTTON")
            setOnClickListener {
                presenter?.changePassword(oldPassword.text.toString(), newPassword.text.toString(), confirmPassword.text.toString())
            }
        }
        setProgressIndicator(false)
    }

    fun setProgressIndicator(visible: Boolean) {
        loadingView.isVisible = visible
    }

    fun showError(message: String?) {
        setProgressIndicator(false)
        errorText.text = message
        errorText.isVisible = !message.isNullOrEmpty()
    }

    /** Sends the new password once both copies match and differ from the current one. */
    class Presenter(
        view: ChangePasswordFragment,
        navigator: BaseLoginContract.Navigator?,
        private val middleLayer: MiddleLayer
    ) : HeaderPresenter<ChangePasswordFragment, BaseLoginContract.Navigator>(view, navigator) {

        private var loginEvents: Job? = null

        override fun onStart() {
            loginEvents = middleLayer.userService.loginEventFlow.onEach {
                when (it.loginState) {
                    LoginState.Loading -> view.setProgressIndicator(true)
                    LoginState.PasswordUpdated -> {
                        view.setProgressIndicator(false)
                        navigator?.closeChangePasswordScreen()
                    }
                    LoginState.Error -> view.showError(it.data as? String)
                    else -> Unit
                }
            }.launchIn(view.lifecycleScope)
        }

        override fun onStop() {
            loginEvents?.cancel()
        }

        fun changePassword(oldPassword: String, newPassword: String, confirmation: String) {
            when {
                oldPassword.isEmpty() || newPassword.isEmpty() -> view.showError(I18N.get("LOBBY_LOGIN_FILL_IN_FIELDS"))
                newPassword != confirmation -> view.showError(I18N.get("LOBBY_CHANGE_PASSWORD_NOT_MATCHING"))
                newPassword == oldPassword -> view.showError(I18N.get("LOBBY_CHANGE_PASSWORD_SAME"))
                else -> {
                    view.showError(null)
                    middleLayer.userService.changePassword(oldPassword, newPassword)
                }
            }
        }
    }

    class Builder : HeaderFragment.Builder<ChangePasswordFragment>() {
        private var gameInfo: GameInfo? = null

        override fun createFragment() = ChangePasswordFragment()

        fun withGameInfo(gameInfo: GameInfo?) = apply { this.gameInfo = gameInfo }

        override fun setupArgs(args: Bundle) {
            super.setupArgs(args)
            args.putParcelable(GAME_KEY, gameInfo)
        }
    }

    companion object {
        private const val GAME_KEY = "GAME"

        fun newInstance(gameInfo: GameInfo?): ChangePasswordFragment =
            Builder().withGameInfo(gameInfo).withBack().noSearch().build()
    }
}
