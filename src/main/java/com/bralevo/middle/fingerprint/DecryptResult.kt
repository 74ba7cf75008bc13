package com.bralevo.middle.fingerprint

/**
 * One outcome of a fingerprint decryption prompt.
 */
sealed class DecryptResult
