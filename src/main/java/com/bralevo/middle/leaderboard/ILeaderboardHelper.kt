package com.bralevo.middle.leaderboard

/** Whether the licensee offers leaderboards, natively or in HTML5 games. */
interface ILeaderboardHelper {

    val isFeatureEnabled: Boolean

    val leaderBoardHtml5Enabled: Boolean

    companion object {
        /** The urlId of the leaderboards page. */
        const val discoveryCode = "leaderboards"
    }
}
