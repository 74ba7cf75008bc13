/*
 * Sends a location's longitude and then its latitude to userService for validation and returns the
 * response message.
 */
package com.bralevo.middle.features.velvetec

import android.location.Location
import com.bralevo.middle.userservice.UserService
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage

internal suspend inline fun VelveTecHelper.fetchResponse(location: Location): VelvetecResponseMessage =
  userService.sendValidateLocation(location.longitude, location.latitude)
