package com.bralevo.middle.fingerprint

/** The finger was recognised and the stored data decrypted to [text]. */
class Success(val text: String) : DecryptResult()
