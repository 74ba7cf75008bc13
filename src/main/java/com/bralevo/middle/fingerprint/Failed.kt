package com.bralevo.middle.fingerprint

/** A finger was not recognised; the prompt stays open. */
object Failed : DecryptResult()
