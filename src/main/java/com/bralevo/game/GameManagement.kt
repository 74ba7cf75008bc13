package com.bralevo.game

/**
 * The rules downloads follow: Wi-Fi only, and how many games may be downloaded.
 */
interface GameManagement {
    fun checkWifiOnly(): Boolean
    fun checkGameLimit(): Boolean
}
