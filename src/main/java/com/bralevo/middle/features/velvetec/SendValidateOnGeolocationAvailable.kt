/*
 * Sends the session's transaction id with the geopacket for location validation; a null geopacket
 * throws NullPointerException before any request is made.
 */
package com.bralevo.middle.features.velvetec

import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage

internal suspend inline fun VelveTecHelper.sendValidateOnGeolocationAvailable(
    velveTecData: VelvetecResponseMessage.SessionValidationData,
    geopacket: String?
): VelvetecResponseMessage {
    return userService.sendValidateLocation(
        transactionId = velveTecData.transactionId,
        geopacket = geopacket!!
    )
}
