/*
 * Sends one UMS logout through the user service and returns its response.
 */
package com.bralevo.middle.userservice

import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutResponse

class UmsLogoutCall(
    private val userService: UserServiceImpl,
) {
    suspend operator fun invoke(): UMSGW_LogoutResponse = userService.umsService.logout()
}
