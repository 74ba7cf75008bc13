package com.bralevo.unified.login.forgotpassword

import com.bralevo.unified.header.HeaderContract

/** Getting a new password (from user name, date of birth and email), or the user name back. */
interface ForgotPasswordContract {

    interface View {
        fun setProgressIndicator(show: Boolean)
        fun showError(msg: String)
        fun showUserNameError(msg: String)
        fun showDateOfBirthError(msg: String)
        fun showEmailError(msg: String)
        fun showRestoreUsernameEmailError(msg: String)
        fun showRestoreUsernameDateOfBirthError(msg: String)
        fun showRestoreUsernameError(msg: String)
        fun showRestoreUsernameSuccess(msg: String)
    }

    interface Presenter : HeaderContract.Presenter {
        fun submitUserDetails(userName: String, dateOfBirth: String, email: String)
        fun sendRestoreUsernameDetails(dateOfBirth: String, email: String)
        fun successMessageOkClick()
    }
}
