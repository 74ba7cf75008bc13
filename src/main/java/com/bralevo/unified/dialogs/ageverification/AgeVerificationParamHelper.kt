package com.bralevo.unified.dialogs.ageverification

/** Whether the account was just registered, for the age verification that follows it. */
object AgeVerificationParamHelper {
    var isAfterRegistration = false
}
