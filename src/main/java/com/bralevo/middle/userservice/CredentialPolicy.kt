package com.bralevo.middle.userservice

/**
 * Which credential a PAS login sends: a temp token when there is one, else an external token,
 * else the password.
 */
class CredentialPolicy {

    fun credential(password: String, umsAuthToken: String, externalToken: String): Pair<String, String> = when {
        umsAuthToken.isNotEmpty() -> "umsAuthToken" to umsAuthToken
        externalToken.isNotEmpty() -> "externalToken" to externalToken
        else -> "password" to password
    }
}
