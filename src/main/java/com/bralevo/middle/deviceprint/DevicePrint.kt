package com.bralevo.middle.deviceprint

/** The device fingerprint ("black box") sent with external-token logins. */
interface DevicePrint {

    fun init()

    fun getBlackBox(): String
}
