package com.bralevo.unified.login.forgotpassword

import android.os.Parcelable
import java.util.Date
import kotlinx.android.parcel.Parcelize

/** The forgotten password screen's state, kept across recreation. */
@Parcelize
data class ForgotPasswordViewModel(
    var isLoading: Boolean = false,
    var restorePasswordError: String? = null,
    var isUserNameError: Boolean = false,
    var isDateOfBirthError: Boolean = false,
    var isEmailError: Boolean = false,
    var restoreUsernameError: String? = null,
    var isRestoreUsernameEmailError: Boolean = false,
    var isRestoreUsernameDateOfBirthError: Boolean = false,
    var isServerError: Boolean = false,
    var date: Date? = null,
    var restoreUserNameDate: Date? = null
) : Parcelable
