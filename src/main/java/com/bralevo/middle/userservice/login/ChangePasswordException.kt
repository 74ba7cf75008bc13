package com.bralevo.middle.userservice.login

/** PAS asks the player to set a new password before login goes on. */
class ChangePasswordException(message: String?) : Exception(message)
