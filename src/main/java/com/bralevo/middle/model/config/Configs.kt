package com.bralevo.middle.model.config

import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.LobbyContent
import com.bralevo.middle.model.config.lobby.LobbyStyles
import com.bralevo.middle.model.config.lobby.footer.LobbyFooterConfig
import com.bralevo.middle.model.config.promotions.PromotionsContent
import com.bralevo.middle.model.menu.MenuConfig
import com.bralevo.unified.commons.model.LicenseeSettings
import com.bralevo.unified.commons.model.RegulationConfig
import com.google.gson.annotations.SerializedName

/**
 * The whole configuration the app runs with, parsed from the loaded config files. The styles
 * and a few parts may be replaced after loading.
 */
class Configs(
    @SerializedName("licensee_settings") val licenseeSettings: LicenseeSettings = LicenseeSettings(),
    @SerializedName("licensee_environment_config")
    val licenseeEnvironmentConfig: LicenseeEnvironmentConfig = LicenseeEnvironmentConfig(),
    /** The regulation configs by type; [regulationType] names the one in force. */
    @SerializedName("regulations") val regulations: Map<String, RegulationConfig> = emptyMap(),
    @SerializedName("regulation_type") val regulationType: String = "",
    @SerializedName("urls_config") val urlsConfig: UrlsConfig = UrlsConfig(),
    @SerializedName("game_content") val gameContent: GameContentConfig = GameContentConfig(),
    @SerializedName("licensee_sdk") var licenseeSDK: LicenseeSdkConfig? = null,
    @SerializedName("lobby_common") var lobbyCommon: LobbyCommonStyles = LobbyCommonStyles(),
    @SerializedName("lobby_layout") var lobbyLayout: LobbyStyles = LobbyStyles(),
    @SerializedName("lobby_layout_content") var lobbyLayoutContent: LobbyContent = LobbyContent(),
    @SerializedName("lobby_footer") val lobbyFooter: LobbyFooterConfig? = null,
    @SerializedName("menu_config") var menuConfig: MenuConfig = MenuConfig(),
    @SerializedName("default_urls") var defaultURLs: DefaultUrlsConfig = DefaultUrlsConfig(),
    @SerializedName("currency_config") val currencyConfig: CurrencyConfig = CurrencyConfig(),
    @SerializedName("filters") val filters: FiltersConfig = FiltersConfig(),
    @SerializedName("games_autoremoval_config")
    val gamesAutoremovalConfig: GamesAutoremovalConfig = GamesAutoremovalConfig(),
    @SerializedName("more_from_config") var moreFromConfig: MoreAppsConfig? = null,
    @SerializedName("promotions_content") val promotionsContent: PromotionsContent = PromotionsContent(),
    @SerializedName("screen_context_mapper") val screenContextMapper: ScreenContextMapper = ScreenContextMapper(),
    @SerializedName("in_game_lobby_config") val inGameLobbyConfig: InGameLobbyConfig? = null,
    @SerializedName("game_ui_config") var gameUIConfig: GameUiConfig = GameUiConfig(),
    @SerializedName("languages_config") val languagesConfig: LanguagesConfig = LanguagesConfig(),
    @SerializedName("layout_info") val layoutInfo: LayoutInfo = LayoutInfo(),
    @SerializedName("balances_configs") val balancesConfigs: BalancesConfigs = BalancesConfigs(),
    @SerializedName("local_notifications") val localNotifications: LocalNotificationsConfig = LocalNotificationsConfig()
)
