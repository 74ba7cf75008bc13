package com.bralevo.middle.leaderboards

import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.leaderboard.ILeaderboardHelper

/** Reads the leaderboards switches of the licensee settings (leader_boards). */
class LeaderboardHelper(private val repository: Repository) : ILeaderboardHelper {

    /** The middle layer builds it with itself, for the configuration it holds. */
    constructor(middleLayer: IMiddleLayer) : this(middleLayer.repository)

    override val isFeatureEnabled: Boolean
        get() = repository.isConfigInitialized && repository.licenseeSettings.leaderBoards.isEnabled

    override val leaderBoardHtml5Enabled: Boolean
        get() = isFeatureEnabled && repository.licenseeSettings.leaderBoards.isHtml5Enabled
}
