package com.bralevo.unified.commons

/** The pages whose addresses come from the URLs configuration, by their id there. */
enum class UrlType(val id: String) {
    DEPOSIT("deposit"),
    WITHDRAW("withdraw"),
    TRANSACTIONS("transactions"),
    GAMEHISTORY("game-history"),
    REGISTRATION("registration"),
    FORGOT("forgot-password"),
    SUPPORT("support"),
    EXTERNAL_CHAT("external-chat"),
    RESPONSIBLE_GAMING("responsible-gaming"),
    MORE_APPS_PLAY("more-apps-play"),
    DK_REGULATION_DGA("dk-regulation-dga");

    companion object {
        /** True when url is the id of the game history page. */
        fun isHistoryType(url: String?): Boolean = GAMEHISTORY.id.equals(url, ignoreCase = true)
    }
}
