package com.bralevo.middle.userservice

import com.bralevo.unified.commons.model.LoginCredentials

/**
 * One step of login or logout; data carries the error text, the terms URL or the broken games,
 * as the state asks.
 */
open class LoginEvent @JvmOverloads constructor(
    val loginState: LoginState,
    val data: Any? = null,
    val loginCredentials: LoginCredentials? = null
) {
    class Logout : LoginEvent(LoginState.LoggedOut)
}
