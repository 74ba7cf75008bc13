/*
 * Reports a failed geolocation by sending only the error's code to location validation.
 */
package com.bralevo.middle.features.velvetec

import com.velvetec.client.Error
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage

internal suspend fun VelveTecHelper.onGeolocationFailedSendValidate(error: Error): VelvetecResponseMessage = userService.sendValidateLocation(error = error.code)
