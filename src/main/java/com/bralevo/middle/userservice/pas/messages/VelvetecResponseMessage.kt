package com.bralevo.middle.userservice.pas.messages

/**
 * PAS's answer to a location validation: the data of the next geolocation check, or the errors
 * to show the player.
 */
class VelvetecResponseMessage(
    val velveTecData: SessionValidationData? = null,
    val userErrors: UserErrors? = null
) {
    class SessionValidationData(
        /** Milliseconds until the next check. */
        val nextCheckIn: Long? = null,
        val license: String? = null,
        val transactionId: String? = null
    )

    class UserErrors(val userErrors: List<UserError>? = null)

    class UserError(val message: String? = null)
}
