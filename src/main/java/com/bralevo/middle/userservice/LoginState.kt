package com.bralevo.middle.userservice

/** Where a login, logout or account change stands. */
enum class LoginState {
    Loading,
    LoggedIn,
    LoggedOut,
    Error,
    Cancel,
    ForceUpdate,
    GamStopSelfExcluded,
    NameVerificationFail,
    NeedToResetPassword,
    NewPasswordRetrieved,
    PasswordUpdated,
    ShowTermsAndConditions
}
