package com.bralevo.unified.sportswrapper

/**
 * How far the sports page has come: whether the player's login state reached it, and whether the
 * sportsbook in it said it is ready.
 */
data class SportsReady(
    val userStatusUpdated: Boolean,
    val sportsbookReady: Boolean
)
