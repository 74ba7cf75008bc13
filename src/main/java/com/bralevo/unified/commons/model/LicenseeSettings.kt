/*
 * Holds the licensee configuration that Gson fills from JSON keys named by @SerializedName, with
 * defaults for any key that is missing. A few private raw fields are exposed through getters that
 * either enforce a value (currency) or fall back to a constant (biometric placeholder, balance
 * type). The language helpers match the device locale against language.supportedLanguages, and
 * getBalances flattens the expanded_balances list into one map that is cached after the first
 * non-empty build. The remaining helpers derive simple flags from a country code or from the
 * optional licensee dialog.
 */
package com.bralevo.unified.commons.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.bralevo.middle.features.mygamesscreentype.MyGamesScreenType
import com.bralevo.middle.features.promotionsscreentype.PromotionsScreenType
import com.bralevo.middle.features.rtp.RtpType
import com.bralevo.unified.commons.model.subscriptions.SubscriptionsConfig
import com.bralevo.utils.LanguageUtils
import java.util.Locale

/**
 * The class that stores the licensee settings, deserialized with Gson.
 */
class LicenseeSettings(

    @SerializedName("gameLockScreen")
    val gameLockScreen: GameLockScreen? = null,
    @SerializedName("show_login_on_start")
    val showLoginOnStart: Boolean = false,
    @SerializedName("external_cashier")
    val isExternalCashier: Boolean = false,
    @SerializedName("licensee_name")
    val licenseeName: String = "",
    @SerializedName("brand_name")
    val brandName: String? = null,
    @SerializedName("show_user_name_in_game")
    val showUserName: Boolean = false,
    @SerializedName("splash_video_url")
    val splashVideoUrl: String? = null,
    @SerializedName("skip_terms_and_conditions_dialog")
    val isSkipTermsAndConditionsDialog: Boolean = false,
    @SerializedName("expanded_balances")
    val balancesConfig: List<Map<String, String>>? = null,
    @SerializedName("enable_multiple_games")
    val isEnableMultipleGames: Boolean = false,
    @SerializedName("nickname_support")
    val isNicknameSupport: Boolean = false,
    @SerializedName("check_url_enabled")
    val isCheckUrlEnabled: Boolean = true,
    @SerializedName("show_loading_on_external_web_pages")
    val isShowLoadingOnExternalWebPages: Boolean = false,
    @SerializedName("skip_loading_on_external_web_pages_start")
    val isSkipLoadingOnExternalPageStart: Boolean = false,
    @SerializedName("gamstop_templates")
    val gamstopTemplates: List<String>? = null,
    @SerializedName("broken_games")
    val brokenGameConfig: BrokenGameConfig? = null,

    @SerializedName("default_currency")
    private val defaultCurrencyVal: String? = null,

    @SerializedName("game_menu_footer_enabled")
    val gameMenuFooterEnabled: Boolean = false,
    @SerializedName("autoplay_limits_enabled")
    val autoPlayDialogEnabled: Boolean = false,
    @SerializedName("time_and_loss_enabled")
    val timeAndLossEnabled: Boolean = false,
    @SerializedName("netloss_cooldown_enabled")
    val netLossCoolDownEnabled: Boolean = false,
    @SerializedName("biometricAuthAlertUserInfoFormat")
    private val biometricAuthAlertUserPropertyTypeVal: String? = PLACEHOLDER_TYPE_DEFAULT,

    @SerializedName("default_date_format")
    val defaultDateFormat: String = "",
    @SerializedName("balance_default_type")
    private val balanceDefaultTypeVal: String? = null,
    @SerializedName("user_verification_enabled")
    val isUserVerificationEnabled: Boolean = true,
    @SerializedName("krise_enabled")
    val isKriseEnabled: Boolean = false,
    @SerializedName("system_search_enabled")
    val isSystemSearchEnabled: Boolean = false,
    @SerializedName("quick_game_switching_enabled")
    val isQuickGameSwitchingEnabled: Boolean = false,
    @SerializedName("web_login_enabled")
    val isWebLoginEnabled: Boolean = false,
    @SerializedName("in_app_updates")
    val inAppUpdates: InAppUpdates = InAppUpdates(),
    @SerializedName("popup_login_enabled")
    val isPopupLoginEnabled: Boolean = false,
    @SerializedName("popup_change_password_enabled")
    val isPopupChangePasswordEnabled: Boolean = false,
    @SerializedName("web_forgot_password_enabled")
    val isWebForgotPasswordEnabled: Boolean = false,
    @SerializedName("in_game_lobby_enabled")
    val isInGameLobbyEnabled: Boolean = false,
    @SerializedName("extended_balance_enabled")
    val isExtendedBalanceEnabled: Boolean = false,
    @SerializedName("automatic_game_management_enabled")
    val isAutomaticGameManagementEnabled: Boolean = false,
    @SerializedName("html_game_page_timeout_disabled")
    val isHtmlGamePageTimeoutDisabled: Boolean = false,
    @SerializedName("copy_games_from_previous_builds")
    val isCopyGamesFromPreviousBuilds: Boolean = false,
    @SerializedName("native_cashier_submenu_enabled")
    val isNativeCashierSubmenuEnabled: Boolean = false,
    @SerializedName("open_cashier_after_sign_up")
    val isOpenCashierAfterSignUp: Boolean = false,
    @SerializedName("login_via_facebook_enabled")
    val isLoginViaFbEnabled: Boolean = false,
    @SerializedName("sticky_login_panel")
    val isStickyLoginPanel: Boolean = false,
    @SerializedName("config_game_details_enabled")
    val isConfigGameDetailsEnabled: Boolean = false,
    @SerializedName("suspended_bonus_messages_on_web_view_enabled")
    val isSuspendBonusMessagesOnWebView: Boolean = false,
    @SerializedName("offline_mode_enabled")
    val isOfflineModeEnabled: Boolean = true,
    @SerializedName("auto_login_enabled")
    val isAutoLoginEnabled: Boolean = true,
    @SerializedName("translate_game_titles")
    val isTranslateGameTitles: Boolean = true,
    @SerializedName("maintenance_page_enabled")
    val isMaintenancePageEnabled: Boolean = false,
    @SerializedName("js_interface_enabled")
    val isJsInterfaceEnabled: Boolean = false,
    @SerializedName("popup_messages_enabled")
    val isPopupMessagesEnabled: Boolean = false,
    @SerializedName("popup_nearby_devices_enabled")
    val isPopupNearbyDevicesEnabled: Boolean = false,
    @SerializedName("suggested_games_enabled")
    val isSuggestedGamesEnabled: Boolean = false,
    @SerializedName("external_config_enabled")
    val isExternalConfigEnabled: Boolean = false,
    @SerializedName("games_auto_rearranging_disabled")
    val isGamesAutoRearrangingDisabled: Boolean = false,
    @SerializedName("ignore_ssl_errors")
    val isIgnoreSslErrors: Boolean = false,
    @SerializedName("age_verification_enabled")
    var isAgeVerificationEnabled: Boolean = false,
    @SerializedName("after_login_popup_enabled")
    val isAfterLoginPopupEnabled: Boolean = false,
    @SerializedName("open_the_box_back_url")
    val openTheBoxBackUrl: String? = null,
    @SerializedName("share_enabled")
    val isShareEnabled: Boolean = false,
    @SerializedName("show_free_spins_on_game_launch")
    val isShowFreeSpinsOnGameLaunch: Boolean = false,
    @SerializedName("leave_downloaded_games")
    val isLeaveDownloadedGames: Boolean = false,
    @SerializedName("external_games_image_library_enabled")
    val isExternalImageLibraryEnabled: Boolean = false,
    @SerializedName("user_policy_dialog_enabled")
    var isUserPolicyDalogEnabled: Boolean = false,
    @SerializedName("favorites_enabled")
    val isFavoritesEnabled: Boolean = false,
    @SerializedName("phone_verification_enabled")
    val isPhoneVerificationEnabled: Boolean = false,
    @SerializedName("prevent_screen_capture_android")
    val isPreventScreenCaptureEnabled: Boolean = false,
    @SerializedName("promotion_banners_scrolling_enabled")
    val isShowPauseButton: Boolean = false,
    @SerializedName("meter_view_on_launch_enabled")
    val isMeterViewOnLaunchEnabled: Boolean = false,
    @SerializedName("show_after_login_popup")
    val showAfterLoginPopup: Boolean = false,
    @SerializedName("touch_id")
    val touchId: TouchId = TouchId(),
    @SerializedName("status_bar")
    val statusBar: StatusBar = StatusBar(),
    @SerializedName("last_login")
    val lastLogin: LastLogin = LastLogin(),
    @SerializedName("rate_us")
    val rateUs: RateUs = RateUs(),
    @SerializedName("iovation")
    val iovation: Iovation = Iovation(),
    @SerializedName("game_adviser")
    val gameAdviser: GameAdviser = GameAdviser(),
    @SerializedName("restore_username")
    val restoreUsername: RestoreUsername = RestoreUsername(),
    @SerializedName("demo_mode")
    val demoMode: DemoMode = DemoMode(),
    @SerializedName("language_config")
    val language: LanguageConfig = LanguageConfig(),
    @SerializedName("toasts_config")
    val toasts: ToastsConfig = ToastsConfig(),
    @SerializedName("status_bar_on_external_page_from_game")
    val statusBarOnExternalPageFromGame: StatusBarOnExternalPageFromGame = StatusBarOnExternalPageFromGame(),
    @SerializedName("leader_boards")
    val leaderBoards: LeaderBoardsConfig = LeaderBoardsConfig(),
    @SerializedName("server_time_zone")
    val serverTimeZone: ServerTimeZoneConfig = ServerTimeZoneConfig(),
    @SerializedName("chat")
    val chat: ChatConfig = ChatConfig(),
    @SerializedName("reality_check")
    val realityCheck: RealityCheckConfig = RealityCheckConfig(),
    @SerializedName("slovakian_after_login_popup")
    val slovakianAfterLoginPopup: SlovakianAfterLoginPopupConfig = SlovakianAfterLoginPopupConfig(),
    @SerializedName("location_check")
    val locationCheck: LocationCheckConfig = LocationCheckConfig(),
    @SerializedName("country_codes")
    val countryCodes: CountryCodesConfig = CountryCodesConfig(),
    @SerializedName("isPasswordToggleActive")
    val isPasswordToggleActive: Boolean = false,
    @SerializedName("is_rtp_enabled")
    val isRtpEnabled: RtpType? = null,
    @SerializedName("my_games_screen_type")
    val myGamesScreenType: MyGamesScreenType? = null,
    @SerializedName("promotions_screen_type")
    val promotionsScreenType: PromotionsScreenType? = null,
    @SerializedName("dialog_subscription_types")
    val dialogSubscriptionTypes: List<String>? = null,
    @SerializedName("license_dialog")
    val licenseeDialog: LicenseeScopeDialog? = null,
    @SerializedName("balance_scopes")
    val balanceScopes: HashMap<String, String> = HashMap(),
    @SerializedName("are_available_navigation_buttons_on_internal_webview")
    val webviewNavControlsAllowed: Boolean = true,
    @SerializedName("client_type")
    val clientType: ClientType = ClientType(),
    @SerializedName("about_screen_extra_info_enabled")
    val aboutInfoExtraInfoEnabled: Boolean = false,
    @SerializedName("IDV_flow_enabled")
    var isIDVFlowEnabled: Boolean = false,
    @SerializedName("subscriptions")
    val subscriptions: SubscriptionsConfig = SubscriptionsConfig(),
    @SerializedName("isHeaderButtonsInSubMenuEnabled")
    var isHeaderButtonsInSubMenuEnabled: Boolean = false,
    @SerializedName("isHeaderOldStyle")
    var isHeaderOldStyle: Boolean = false,
    @SerializedName("suicide_feature")
    val suicideFeature: SuicideFeature = SuicideFeature(),
    @SerializedName("account_verification_banner_enabled")
    var accountVerificationBannerEnabled: Boolean = false,
    @SerializedName("open_pdf_by_default")
    var openPdfByDefault: Boolean = true,
    @SerializedName("player_tags")
    var playerTagsConfig: PlayerTagsConfig = PlayerTagsConfig()
) {

    // Required setting: reading it when default_currency was missing, null, empty or
    // whitespace-only throws IllegalStateException instead of returning a usable code.
    val defaultCurrencyCode: String
        get() {
            // check() carries a contract, so after it passes the compiler treats
            // defaultCurrencyVal as a non-null String and the next line can return it without !!.
            check(!defaultCurrencyVal.isNullOrBlank()) { "default_currency is absent in LicenseeSettings" }
            return defaultCurrencyVal
        }

    // The constructor default covers a missing key, but an explicit JSON null can still leave the
    // raw field null, so the getter falls back to "{username}" again.
    val biometricAuthAlertUserPropertyType: String
        get() = biometricAuthAlertUserPropertyTypeVal ?: PLACEHOLDER_TYPE_DEFAULT

    // Only null or "" switch to casino_gaming_balance; unlike the currency check, a
    // whitespace-only value such as " " is returned unchanged.
    val defaultBalanceType: String
        get() = if (balanceDefaultTypeVal.isNullOrEmpty()) CASINO_GAMING_BALANCE else balanceDefaultTypeVal

    companion object {
        /**
         * Default template for the biometric alert user info, used both as the constructor default
         * and as the getter fallback.
         */
        const val PLACEHOLDER_TYPE_DEFAULT = "{username}"
        const val CASINO_GAMING_BALANCE = "casino_gaming_balance"
        /**
         * Compared case-insensitively in isWatermarkOnLoadingScreenEnabled, so "au" and "Au" match
         * too.
         */
        const val AUSTRALIA_COUNTRY_CODE = "AU"
    }

    // Becomes true only after getBalances has built the map from a non-empty balancesConfig; while
    // it is false, every call rebuilds the map.
    private var balancesInitialized: Boolean = false

    // Assigned only inside getBalances, right before any read there, so the lateinit is never read
    // uninitialised through that method.
    private lateinit var balances: MutableMap<String, String>

    // Picks a language code for the device locale. The locale's own code is kept if
    // supportedLanguages lists it in lower or upper case; otherwise the licensee fallback is
    // returned. Example: supported ["en","de"], device "fr", defaultLanguage "en" gives "en";
    // device "de" gives "de".
    @Suppress("ComplexMethod")
    fun getLanguageForLocale(context: Context): String? {
        // Configuration.locale is the primary locale of the current resources, which is the source
        // of the candidate code.
        val locale = context.resources.configuration.locale
        val isChineseLanguage = LanguageUtils.isChineseLanguage(locale)
        // Chinese locales take a separate code path in LanguageUtils, so the candidate may carry
        // more than the plain language part.
        var language: String? =
            if (isChineseLanguage) LanguageUtils.getChineseLanguageCode(locale) else LanguageUtils.getLanguageCodeForLocale(
                locale
            )
        // Priority for the fallback: language.defaultLanguage first, then
        // LanguageUtils.languageForLicensee, then the device language itself.
        var currentLanguage: String? = LanguageUtils.languageForLicensee

        // The qualified this is needed because the local variable language shadows the property of
        // the same name.
        val defaultLanguage = this@LicenseeSettings.language.defaultLanguage
        if (defaultLanguage != null) {
            currentLanguage = defaultLanguage
        }
        // With no configured default and nothing from LanguageUtils, the fallback is the device
        // code, so the result equals the unmatched device language.
        if (currentLanguage == null) {
            currentLanguage = language
        }

        // Fall back when the locale's language is supported neither in lower nor in upper case
        if (!this.language.supportedLanguages.contains(language!!.lowercase(Locale.getDefault())) && !this.language.supportedLanguages.contains(
                language.uppercase(
                    Locale.getDefault()
                )
            )
        ) {
            // The replacement can still be null when a null default passed through the chain, so
            // callers must handle a null return.
            language = currentLanguage
        }
        // The returned code keeps the casing produced by LanguageUtils; the case-insensitive match
        // above does not normalise it.
        return language
    }
    // Matches the full locale string, such as "en_US" from Locale.toString(), against
    // supportedLanguages ignoring case. The configured spelling is returned, so "en_us" in the
    // list yields "en_us" for en_US. There is no partial match on the language part, so "en" in
    // the list does not match en_US.
    fun getLanguageWithCountryCode(locale: Locale): String? {
        val countryCode = locale.toString()
        // An empty locale string (for example the root locale) skips the search and yields null.
        if (!TextUtils.isEmpty(countryCode)) {
            for (lang in language.supportedLanguages) {
                if (countryCode.equals(lang, ignoreCase = true)) {
                    // The first matching entry in list order wins when the list holds case
                    // variants of the same code.
                    return lang
                }
            }
        }
        // null tells the caller that the exact locale is not supported.
        return null
    }

    // Merges every map in balancesConfig into one map. Later entries overwrite earlier ones on
    // duplicate keys, and null values become "". Example: [{"a":"x"},{"a":"y","b":"z"}] gives
    // {a=y, b=z}. The cached mutable map itself is returned under a read-only type.
    fun getBalances(): Map<String, String> {
        if (!balancesInitialized) {
            // A fresh map is created on each uncached call, so an empty or missing config always
            // yields an empty map.
            balances = mutableMapOf()
            // A null or empty balancesConfig leaves the cache flag false, so later calls repeat
            // this check.
            if (balancesConfig != null && balancesConfig.isNotEmpty()) {
                balancesConfig.forEach { balance ->
                    val keys = balance.keys
                    // The ?: "" fallback covers null values that Gson may place in a Map<String,
                    // String> despite the non-null type.
                    keys.forEach { key: String ->
                        balances[key] = balance[key] ?: ""
                    }
                }
                // The flag is set only after the whole list is merged, so a cached map is never
                // partial.
                balancesInitialized = true
            }
        }
        return balances
    }

    // Returns true for every country code except AU in any case, including a null code.
    fun isWatermarkOnLoadingScreenEnabled(countryCode: String?): Boolean {
        // Kotlin's String.equals with ignoreCase returns false for a null argument, so null counts
        // as non-Australian.
        return !AUSTRALIA_COUNTRY_CODE.equals(countryCode, ignoreCase = true)
    }

    // When the license_dialog key was missing or null, the scope dialog is treated as disabled.
    fun isScopeDialogEnabled(): Boolean = licenseeDialog?.enabled ?: false
}
