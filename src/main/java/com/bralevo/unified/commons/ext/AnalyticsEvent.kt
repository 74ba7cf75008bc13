package com.bralevo.unified.commons.ext

import com.bralevo.unified.commons.analytics.AnalyticsEvent

/** The placeholders every game-launch event carries. */
fun AnalyticsEvent.withCommonLaunchGamePlaceholders(
    gameId: String?,
    gameType: String?,
    gameCategory: String?,
    wrapperGameType: String?,
    source: String?,
    gameSource: String?,
    quickSwitchDirection: String? = "",
    gameName: String? = "",
): AnalyticsEvent = withPlaceholder("{gameId}", gameId)
    .withPlaceholder("{gameType}", gameType)
    .withPlaceholder("{gameCategory}", gameCategory)
    .withPlaceholder("{game_type}", wrapperGameType)
    .withPlaceholder("{source}", source)
    .withPlaceholder("{game_source}", gameSource)
    .withPlaceholder("{quickSwitchDirection}", quickSwitchDirection)
    .withPlaceholder("{gameName}", gameName)
