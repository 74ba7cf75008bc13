package com.bralevo.middle.fingerprint

/** No cipher could be made, or the decrypted data could not be read or handed on. */
object UnexpectedResult : DecryptResult()
