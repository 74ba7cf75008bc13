/*
 * Holds one game's lobby display data on top of GameInfo (description, RTP, icon base, last-played
 * time, layout flags) and builds icon and screenshot Uris from iconUrl and id. Builder takes any
 * GameInfo, copies its shared fields into a new LobbyGameInfo, then fills lobby fields through
 * chained setters. The copy constructor does the same for an existing LobbyGameInfo. Every URL
 * builder swaps the "{userState}" placeholder for loggedIn or loggedOut based on the caller's
 * login flag.
 */
package com.bralevo.unified.commons.model

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Parcelable
import androidx.annotation.StringDef
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LobbyGameInfo(
    override var id: String,
    override var engineType: Int,
    override var integrationType: GameInfo.IntegrationType?,
    override var gameType: String? = null,
    override var gameTechnology: String,
    override var title: String = "",
    override var betPerLine : List<Long>? = null,
    override var lines: String = "",
    override var formattedBetPerLine : String? = "",
    var rtp: String? = null,
    var description: String? = null,
    var nameKey: String = "",
    var iconUrl: String? = null,
    var loadingIcon: String? = null,
    var lastPlayedDate: Long = 0,
    var isIconWithBg: Boolean = true,
    var isPlayIconBottomRight: Boolean = false,
    var isSuggestedGame: Boolean = false,
    var filterId: String = ""
) : GameInfo(id, engineType, integrationType, gameType, gameTechnology = gameTechnology), Parcelable {

    class Builder(gameInfo: GameInfo) {
        /**
         * The instance is created as soon as the Builder is constructed. Setters change this same
         * object, so any setter called after build() also changes what build() already returned.
         */
        val gameInfo: LobbyGameInfo = LobbyGameInfo(
            gameInfo.id,
            gameInfo.engineType,
            gameInfo.integrationType,
            gameInfo.gameType,
            gameInfo.gameTechnology,
            gameInfo.title,
            gameInfo.betPerLine,
            gameInfo.lines,
            gameInfo.formattedBetPerLine
        ).apply {
            // Fields outside the primary constructor are copied here. No setter exists for
            // isSuggestedGame or filterId, so built objects keep their defaults false and "".
            liveGameId = gameInfo.liveGameId
            tableId = gameInfo.tableId
            networkId = gameInfo.networkId
            physicalTableId = gameInfo.physicalTableId
            categories = gameInfo.categories
            this.filter = gameInfo.filter
            isFunModeDisabled = gameInfo.isFunModeDisabled
            this.gameProvider = gameInfo.gameProvider
            this.gameURL = gameInfo.gameURL
            this.gameType = gameInfo.gameType
            jackpotIds = gameInfo.jackpotIds
            this.gameTechnology = gameInfo.gameTechnology
            externalGameId = gameInfo.externalGameId
        }

        /**
         * Returns the held instance without copying, so repeated calls give the same object.
         */
        fun build(): LobbyGameInfo = gameInfo

        fun setDescription(description: String?) = apply {
            gameInfo.description = description
        }

        fun setIconUrl(iconUrl: String?) = apply {
            gameInfo.iconUrl = iconUrl
        }

        fun setIconWithBg(iconWithBg: Boolean) = apply {
            gameInfo.isIconWithBg = iconWithBg
        }

        fun setLastPlayedDate(lastPlayedDate: Long) = apply {
            gameInfo.lastPlayedDate = lastPlayedDate
        }

        fun setLoadingIcon(uri: String?) = apply {
            gameInfo.loadingIcon = uri
        }

        fun setName(name: String) = apply {
            gameInfo.nameKey = name
        }

        fun setPlayIconBottomRight(isPlayIconBottomRight: Boolean) = apply {
            gameInfo.isPlayIconBottomRight = isPlayIconBottomRight
        }

        fun setRtp(rtp: String?) = apply {
            gameInfo.rtp = rtp
        }
    }

    // Copy constructor; rtp and isSuggestedGame keep their defaults
    constructor(other: LobbyGameInfo) : this(
        other.id,
        other.engineType,
        other.integrationType,
        other.gameType,
        other.gameTechnology
    ) {
        // The delegated call left title, betPerLine, lines and formattedBetPerLine at their
        // defaults, so they are overwritten below. betPerLine is assigned by reference, so both
        // objects share one list.
        liveGameId = other.liveGameId
        tableId = other.tableId
        networkId = other.networkId
        physicalTableId = other.physicalTableId
        filter = other.filter
        categories = other.categories
        isFunModeDisabled = other.isFunModeDisabled
        gameProvider = other.gameProvider
        gameURL = other.gameURL
        gameType = other.gameType
        jackpotIds = other.jackpotIds
        nameKey = other.nameKey
        description = other.description
        iconUrl = other.iconUrl
        loadingIcon = other.loadingIcon
        lastPlayedDate = other.lastPlayedDate
        isIconWithBg = other.isIconWithBg
        isPlayIconBottomRight = other.isPlayIconBottomRight
        gameTechnology = other.gameTechnology
        title = other.title
        betPerLine = other.betPerLine
        lines = other.lines
        formattedBetPerLine = other.formattedBetPerLine
        externalGameId = other.externalGameId
        filterId = other.filterId
    }

    /**
     * Keys for getScreenshot, each mapped there to a file suffix.
     */
    object Screenshot {
        const val TYPE_MAIN = "main"
        const val TYPE_BONUS = "bonus"
        const val TYPE_BIG_WIN = "big_win"
    }

    object Icons {
        const val TYPE_10X10 = "10x10"
        const val TYPE_30X10 = "30x10"
        const val TYPE_GM = "g_m"
        const val TYPE_15X20 = "15x20"
        const val TYPE_15X10 = "15x10"

        /**
         * Source-retained, so only lint checks arguments annotated with Type; at runtime any
         * string is accepted.
         */
        @StringDef(
            TYPE_10X10,
            TYPE_30X10,
            TYPE_GM,
            TYPE_15X20,
            TYPE_15X10
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class Type
    }

    /**
     * Uses the lookup result only when it differs from nameKey; an unchanged result is treated as
     * "no name found" and falls back to title.
     */
    val name: String
        get() {
            val name = com.bralevo.unified.commons.game.GameInfo.get().getGameName(nameKey)
            return if (name == nameKey) title else name
        }

    /**
     * For 10x10 and 30x10 it always adds the with-background, with-name icon for both login states
     * (4 Uris). When withBg is false it also adds the no-background variants (8 Uris). The set
     * drops duplicates, such as when iconUrl has no "{userState}" placeholder.
     */
    fun getAllImageIcons(withBg : Boolean) : HashSet<Uri> {
        val icons = hashSetOf<Uri>()
        listOf(Icons.TYPE_10X10, Icons.TYPE_30X10).forEach { type ->
            icons.add(getImageIcon(type, true, true, true))
            icons.add(getImageIcon(type, true, true, false))
            if (!withBg) {
                icons.add(getImageIcon(type, false, true, true))
                icons.add(getImageIcon(type, false, true, false))
            }
        }
        return icons
    }

    fun getIconPrefix(withBackground: Boolean, withName: Boolean): String {
        val background = if (withBackground) "" else "_no_bg"
        val gameNames = if (withName) "_with_game_names" else "_no_game_names"
        // Example: withBackground=false, withName=true gives
        // "/icons/icons_no_bg_with_game_names/".
        return "/icons/icons%1\$s%2\$s/".format(background, gameNames)
    }

    fun getImageIcon(imageType: String?, withBackground: Boolean, withName: Boolean, loginState: Boolean) : Uri {
        // Example: iconUrl "base/{userState}", id "g1", TYPE_10X10, background and name on,
        // loggedIn gives "base/loggedIn/g1/icons/icons_with_game_names/g1_icon_10x10.png". A null
        // iconUrl is concatenated as the text "null".
        val url = (iconUrl + "/" + id + getIconPrefix(withBackground, withName) + id + getImageIconEnd(
            imageType)).replace("{userState}", if (loginState) "loggedIn" else "loggedOut")
        return Uri.parse(url)
    }

    fun getScreenshot(screenshotType: String, loginState: Boolean): Uri =
        Uri.parse((iconUrl + id + "/screens/screen_" + id + when (screenshotType) {
            Screenshot.TYPE_MAIN -> "_main.png"
            Screenshot.TYPE_BONUS -> "_bonus.png"
            Screenshot.TYPE_BIG_WIN -> "_big_win.png"
            else -> ""
        }).replace("{userState}", if (loginState) "loggedIn" else "loggedOut"))

    companion object {
        // Blank placeholder with an empty id and engineType 0.
        fun empty() = LobbyGameInfo(
            "",
            0,
            null,
            null,
            GameInfo.GameTechnology.NULL.value)

        // TYPE_GM and any unknown or null type fall to "", so the URL ends right after the id.
        fun getImageIconEnd(imageType: String?) = when (imageType) {
                Icons.TYPE_10X10 -> "_icon_10x10.png"
                Icons.TYPE_30X10 -> "_icon_30x10.png"
                Icons.TYPE_15X20 -> "_icon_15x20.png"
                Icons.TYPE_15X10 -> "_icon_15x10.png"
                else -> ""
            }
        // Builds a LIVE-type entry with the given id and an empty title.
        fun liveMockGameInfo(id: String, integrationType: GameInfo.IntegrationType)  = LobbyGameInfo(id, 4, integrationType, GameInfo.GameType.LIVE.value, GameInfo.GameTechnology.LIVE.value, "")

    }
}
