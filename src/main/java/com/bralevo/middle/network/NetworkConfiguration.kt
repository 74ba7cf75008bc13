package com.bralevo.middle.network

/**
 * What the app tells the platform about itself when it signs in.
 */
interface NetworkConfiguration {
    val clientVersion: String
    val language: String
    val deviceId: String
    val clientPlatform: String
    val clientType: String
    val multiDialogSupport: Boolean
    val deliveryPlatform: String
    val deviceFamily: String
    val osName: String
}
