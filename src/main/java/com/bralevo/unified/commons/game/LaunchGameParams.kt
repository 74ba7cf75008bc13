package com.bralevo.unified.commons.game

import android.os.Parcelable
import com.bralevo.unified.commons.model.GameInfo
import kotlinx.android.parcel.Parcelize

/**
 * What a game start needs: the game, real or demo mode, the analytics placeholders of the start,
 * and what the game layer adds before the wrapper starts it. It travels to the games screen and
 * back as an extra.
 */
@Parcelize
data class LaunchGameParams(
    val gameId: String,
    var isRealMode: Boolean = false,
    var analyticsParams: Map<String, String> = emptyMap(),
    var gameInfo: GameInfo? = null,
    var htmlGameLaunch: Boolean = false,
    var isGameSwitch: Boolean = false,
    var skipBrokenGameCheck: Boolean = false,
    val skipKriseCheck: Boolean = false,
    val url: String? = null,
    var brandName: String? = null,
    var multipleGamesEnabled: Boolean = false,
) : Parcelable {

    /** These params with [params] as the analytics placeholders. */
    fun analyticParams(params: Map<String, String>): LaunchGameParams = apply { analyticsParams = params }
}
