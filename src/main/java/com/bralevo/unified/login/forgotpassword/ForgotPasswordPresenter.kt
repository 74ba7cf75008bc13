package com.bralevo.unified.login.forgotpassword

import androidx.lifecycle.LifecycleCoroutineScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.login.BaseLoginContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Checks that each field is filled in before asking the server: a new password goes to the
 * user's email, after which the screen closes; a restored user name is confirmed in an alert.
 */
class ForgotPasswordPresenter(
    view: ForgotPasswordContract.View,
    navigator: BaseLoginContract.Navigator?,
    private val middleLayer: MiddleLayer,
    private val gameInfo: GameInfo?,
    private val uiScope: LifecycleCoroutineScope
) : HeaderPresenter<ForgotPasswordContract.View, BaseLoginContract.Navigator>(view, navigator),
    ForgotPasswordContract.Presenter {

    private var loginEvents: Job? = null
    private var isWaitingForPassword = false

    override fun onStart() {
        loginEvents = middleLayer.userService.loginEventFlow.onEach {
            if (!isWaitingForPassword) return@onEach
            when (it.loginState) {
                LoginState.Loading -> view.setProgressIndicator(true)
                LoginState.NewPasswordRetrieved -> {
                    isWaitingForPassword = false
                    view.setProgressIndicator(false)
                    navigator?.closeForgotPasswordScreen()
                }
                LoginState.Error -> {
                    isWaitingForPassword = false
                    view.showError(it.data as? String ?: I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE"))
                }
                else -> Unit
            }
        }.launchIn(uiScope)
    }

    override fun onStop() {
        loginEvents?.cancel()
    }

    override fun submitUserDetails(userName: String, dateOfBirth: String, email: String) {
        when {
            userName.isBlank() -> view.showUserNameError(I18N.get("LOBBY_FORGOT_PASSWORD_EMPTY_USERNAME"))
            dateOfBirth.isBlank() -> view.showDateOfBirthError(I18N.get("LOBBY_FORGOT_PASSWORD_EMPTY_DATE_OF_BIRTH"))
            email.isBlank() -> view.showEmailError(I18N.get("LOBBY_FORGOT_PASSWORD_EMPTY_EMAIL"))
            else -> {
                isWaitingForPassword = true
                middleLayer.userService.forgotPassword(userName.trim(), dateOfBirth, email.trim())
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun sendRestoreUsernameDetails(dateOfBirth: String, email: String) {
        when {
            dateOfBirth.isBlank() -> view.showRestoreUsernameDateOfBirthError(I18N.get("LOBBY_FORGOT_PASSWORD_EMPTY_DATE_OF_BIRTH"))
            email.isBlank() -> view.showRestoreUsernameEmailError(I18N.get("LOBBY_FORGOT_PASSWORD_EMPTY_EMAIL"))
            else -> uiScope.launch {
                view.setProgressIndicator(true)
                try {
                    middleLayer.userService.restoreUsername(dateOfBirth, email.trim())
                    view.setProgressIndicator(false)
                    view.showRestoreUsernameSuccess(I18N.get("LOBBY_RESTORE_USERNAME_SUCCESS"))
                } catch (e: Exception) {
                    view.showRestoreUsernameError(e.message ?: I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE"))
                }
            }
        }
    }

    /** The user name went to the user's email: back to the login. */
    override fun successMessageOkClick() {
        navigator?.closeForgotPasswordScreen()
    }
}
