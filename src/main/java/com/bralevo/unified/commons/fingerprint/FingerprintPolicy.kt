package com.bralevo.unified.commons.fingerprint

/** Whether the login page lets the user log in by fingerprint next time; EMPTY when it didn't say. */
enum class FingerprintPolicy {
    ALLOWED,
    FORBIDDEN,
    EMPTY
}
