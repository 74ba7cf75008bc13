package com.bralevo.middle.leaderboard

interface ILeaderboardHelper {
    val discoveryCode: String?
}
