package com.bralevo.middle.userservice.login

/** PAS asks the player to accept the terms at url (version versionReference) before login goes on. */
class TermsAndConditionsException(val url: String, val versionReference: String?) :
    Exception("Terms and conditions must be accepted")
