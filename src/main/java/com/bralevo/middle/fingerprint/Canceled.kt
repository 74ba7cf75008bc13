package com.bralevo.middle.fingerprint

/** The user left the prompt through its negative button. */
object Canceled : DecryptResult()
