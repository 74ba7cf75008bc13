// Stand-in for the game platform's client protocol type NotificationPlayerTagChangeInfo: plain data the JSON socket carries.
package com.bralevo.ums.common.types.authentication.notification.pojo

class NotificationPlayerTagChangeInfo(
    val tag: String? = null,
    val value: String? = null
)
