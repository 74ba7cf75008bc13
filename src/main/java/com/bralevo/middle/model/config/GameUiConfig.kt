package com.bralevo.middle.model.config

import com.bralevo.middle.model.config.lobby.style.Style
import com.google.gson.annotations.SerializedName

/**
 * The styles of what the lobby draws over and beside a running game.
 */
class GameUiConfig(
    @SerializedName("view:session_panel") val sessionPanel: Style? = null,
    @SerializedName("view:limitation_panel") val limitationPanel: Style? = null,
    @SerializedName("view:game_menu_common") val gameMenuCommon: Style? = null,
    @SerializedName("view:free_spins_notification") val freeSpinsNotification: Style? = null,
    @SerializedName("view:golden_chips_notification") val goldenChipsNotification: Style? = null,
    @SerializedName("imageview:menu_notice_background") val menuNoticeBackground: Style? = null,
    @SerializedName("imageview:leaderboard_notification_icon") val leaderboardNotificationIcon: Style? = null,
    @SerializedName("label:menu_notice_label") val menuNoticeLabelStyle: Style? = null,
    @SerializedName("button:responsible_gaming_button_sk") val responsibleGamingButtonSk: Style? = null,
    @SerializedName("view:game_help_search") val gameHelpSearch: Style? = null
)
