package com.bralevo.unified.commons.model

import com.bralevo.core.client.ums.messages.GetPlayerTagsResponse

/**
 * What the app knows of the player of this session; one instance lives as long as the repository.
 */
class UserInfo {
    var isLoggedIn: Boolean = false
    var userId: String = ""
    var advertiser: String? = null
    /** The terms and conditions version the player is asked to accept. */
    var tcVersionReference: String? = null
    /** The player's tags as last read from UMS, kept up to date by tag change notifications. */
    var playerTags: GetPlayerTagsResponse? = null
    val balanceInfo = BalanceInfo()
    val loginCredentials = LoginCredentials()

    class BalanceInfo {
        var currencyId: String = ""
    }

    /**
     * Forgets the session's player data; the login credentials are reset by their own owner.
     */
    fun setLoggedOut() {
        isLoggedIn = false
        userId = ""
        advertiser = null
        tcVersionReference = null
        playerTags = null
        balanceInfo.currencyId = ""
    }
}
