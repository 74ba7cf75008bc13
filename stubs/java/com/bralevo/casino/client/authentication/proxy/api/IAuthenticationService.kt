// Stand-in for the game platform's client service interface IAuthenticationService: the network manager's proxy sends each call as a request.
package com.bralevo.casino.client.authentication.proxy.api

import com.bralevo.system.common.types.api.game.GameMode

/** The casino's authentication calls. */
interface IAuthenticationService {
    fun loginWithToken(
        userName: String,
        token: String,
        casinoName: String,
        gameMode: GameMode,
        clientVersion: String,
        language: String,
        deviceId: String,
        clientPlatform: String,
        clientType: String,
        multiDialogSupport: Boolean,
        deliveryPlatform: String,
        deviceFamily: String,
        osName: String,
        realMode: Boolean,
        brokenGameId: String,
        brokenGameVersion: String?
    )

    fun logout(logoutType: Int)

    fun statCollect(
        browser: String,
        processors: Int,
        processorType: String,
        flashVersion: String,
        platform: String,
        screenDepth: Int,
        totalMemory: Int,
        freeMemory: Int,
        graphicsCard: String,
        plugins: String,
        clientType: String,
        javaVersion: String,
        cookiesEnabled: Int,
        osVersion: String,
        resolution: String,
        clientVersion: String,
        clientTime: String,
        timezone: String,
        dpi: Int,
        language: String
    )
}
