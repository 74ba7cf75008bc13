package com.bralevo.middle.fingerprint

/** The prompt ended with an error other than its negative button, such as a lockout. */
object Blocked : DecryptResult()
