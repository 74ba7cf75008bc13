/*
 * Keeps the loaded lobby configuration and per-session state in one place, with an SDK config that
 * is also persisted through the wrapped data source. Most getters read straight from `configs`,
 * and most setters write one section back into that same object, so every caller shares and
 * changes one instance. `setConfigs` must run before any config-backed member is used. Until then,
 * the lateinit `configs` throws `UninitializedPropertyAccessException`, and `isConfigInitialized`
 * tells callers whether that call has happened. Game-suite URLs come from the "krise" entry of
 * `urlsMapping`, go through `SuiteHelper`, and are returned as a `Result` instead of throwing.
 */
package com.bralevo.middle.data

import android.net.Uri
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.middle.lobby.model.AboutInfo
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.DefaultUrlsConfig
import com.bralevo.middle.model.config.ErrorConfig
import com.bralevo.middle.model.config.GameUiConfig
import com.bralevo.middle.model.config.InGameLobbyConfig
import com.bralevo.middle.model.config.InstallerConfig
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.model.config.MoreAppsConfig
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.LobbyContent
import com.bralevo.middle.model.config.lobby.LobbyStyles
import com.bralevo.middle.model.config.lobby.footer.LobbyFooterConfig
import com.bralevo.middle.model.config.promotions.PromotionsContent
import com.bralevo.middle.model.menu.MenuConfig
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GpasConfigContainer
import com.bralevo.unified.commons.model.RegulationConfig
import com.bralevo.unified.commons.model.UserInfo
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Repository(val sharedPreferencesDataSource: RepositoryDataSource) : RepositoryDataSource,
    AgeVerificationInDemoModeContainer, GpasConfigContainer {
    /**
     * Writable only through `setConfigs`, and reading it earlier throws, so callers should check
     * `isConfigInitialized` first.
     */
    lateinit var configs: Configs
        private set
    /**
     * Only `setConfigs` sets this to true, and nothing here sets it back to false.
     */
    var isConfigInitialized = false

    var aboutInfo: AboutInfo? = null
    var installerConfig: InstallerConfig? = null
    var errorConfig: ErrorConfig? = null
    /**
     * `getRawConfig` throws `UninitializedPropertyAccessException` until `setRawConfig` has been
     * called at least once.
     */
    private lateinit var rawConfig: String
    var adapterJs: String? = ""
    /**
     * `ConcurrentHashMap` lets several threads read and write at once, but it rejects null keys
     * and null values.
     */
    val rawConfigJsonMapping: MutableMap<Class<*>, String> = ConcurrentHashMap()
    var utilsUrl: String = ""
    /** The root of the lobby's images on the CDN: load.php's assets_urls (or the built-in one), resolved. */
    var assetsUrl: String = ""
    val userInfo = UserInfo()
    var currentCountryCode = ""
    /**
     * Generated once for each `Repository` instance and kept for its lifetime.
     */
    val clientSessionId = UUID.randomUUID().toString()

    // Falls back to the persisted SDK config when the loaded configs don't provide one
    override var sdkConfig: LicenseeSdkConfig? = null
        get() {
            // The value is cached only once it is non-null, so when both sources give null the
            // lookup runs again on the next read. This needs `configs` to be set already.
            if (field == null) {
                field = configs.licenseeSDK ?: sharedPreferencesDataSource.sdkConfig
            }

            return field
        }
        set(sdkValue) {
            // Writes go to three places: the cache, the live configs and the persisted source.
            // Assigning null clears all three.
            field = sdkValue
            configs.licenseeSDK = sdkValue
            sharedPreferencesDataSource.sdkConfig = sdkValue
        }

    fun getRawConfig() = rawConfig

    fun setRawConfig(rawConfig: String) {
        this.rawConfig = rawConfig
    }

    fun setConfigs(configs: Configs) {
        this.configs = configs
        isConfigInitialized = true
    }

    val commandMappingConfig get() = configs.urlsConfig.commandMappingConfig

    val commonStyles get() = configs.lobbyCommon

    val content get() = configs.lobbyLayoutContent

    val currencyConfig get() = configs.currencyConfig

    val defaultUrlsConfig get() = configs.defaultURLs

    val filtersConfig get() = configs.filters

    val footerConfig: LobbyFooterConfig? get() = configs.lobbyFooter

    val gameUiConfig get() = configs.gameUIConfig

    val gamesAutoremovalConfig get() = configs.gamesAutoremovalConfig

    val inGameLobbyConfig: InGameLobbyConfig? get() = configs.inGameLobbyConfig

    val languagesConfig get() = configs.languagesConfig

    val licenseeEnvironmentConfig get() = configs.licenseeEnvironmentConfig

    val licenseeSettings get() = configs.licenseeSettings

    val menuConfig: MenuConfig get() = configs.menuConfig

    val moreAppsConfig: MoreAppsConfig? get() = configs.moreFromConfig

    val promotionsConfig: PromotionsContent get() = configs.promotionsContent

    /**
     * Throws IllegalStateException when regulationType has no entry in regulations, and so does the
     * age-verification check built on it.
     */
    val regulationConfig: RegulationConfig get() = configs.regulations[configs.regulationType]
        ?: error("Regulation config is missed")

    val screenContextMapper get() = configs.screenContextMapper

    val styles get() = configs.lobbyLayout

    val urlsConfig get() = configs.urlsConfig

    val urlsMapping get() = configs.urlsConfig.urlsMapping

    override val configsString: String?
        get() = configs.gameContent.gameTechnologiesSettings[GameInfo.GameTechnology.GPAS.value]?.setting?.run {
            val gluBuilder = StringBuilder("[")
            // For example, `["a","b"]` becomes `["a","b"]` as text, with each item quoted and
            // separated by commas. A null or empty list gives `[]`.
            gluVersion?.let { gluVersionList ->
                gluVersionList.forEachIndexed { i, string ->
                    gluBuilder.append("\"$string\"")
                    if (i != gluVersionList.size - 1) {
                        gluBuilder.append(",")
                    }
                }
            }
            // Every "{0}" in the template is replaced by the built array.
            config?.replace("{0}", gluBuilder.append("]").toString())
        }

    fun setAssetsVersion(assetsVersion: String) {
        // Does nothing while `aboutInfo` is null.
        aboutInfo?.assetsVersion = assetsVersion
    }

    fun setCommonStyles(commonStyles: LobbyCommonStyles) {
        configs.lobbyCommon = commonStyles
    }

    fun setContent(content: LobbyContent) {
        configs.lobbyLayoutContent = content
    }

    fun setDefaultUrlsConfig(defaultUrlsConfig: DefaultUrlsConfig) {
        configs.defaultURLs = defaultUrlsConfig
    }

    fun setGameUiConfig(gameUIConfig: GameUiConfig) {
        configs.gameUIConfig = gameUIConfig
    }

    fun setMenuConfig(menuConfig: MenuConfig) {
        configs.menuConfig = menuConfig
    }

    fun setMoreAppsConfig(moreAppsConfig: MoreAppsConfig?) {
        configs.moreFromConfig = moreAppsConfig
    }

    fun setStyles(styles: LobbyStyles) {
        configs.lobbyLayout = styles
    }

    /**
     * Throws `NullPointerException` when neither the configs nor the persisted source has an SDK
     * config.
     */
    override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!


    // AgeVerificationInDemoModeContainer implementation
    override fun isAgeVerificationInDemoModeEnabled(): Boolean =
        regulationConfig.ageVerificationInDemoModeEnabled

    val isWatermarkOnLoadingScreenEnabled: Boolean
        get() = licenseeSettings.isWatermarkOnLoadingScreenEnabled(currentCountryCode)

    /** The game suite's map page, at [gameCode] when one is given; null when the licensee has no suite. */
    fun getGameSuiteMapUrl(gameCode: String?): Result<String?> = runCatching {
        // Because of `runCatching`, any exception, including one from `SuiteHelper` or from
        // reading `configs`, becomes a failed `Result` instead of propagating.
        urlsMapping[SUITE_URL_ID]?.let { SuiteHelper.toMapPage().replacePlaceholders(it).withQueryParameter("gameCode", gameCode) }
    }

    /** The game suite's shop page, at the feature [category] when one is given. */
    fun getGameFeatureShopUrl(category: String?): Result<String> = runCatching {
        // A missing suite mapping ends up as a failed `Result`, unlike the map-page URL, which
        // returns success with null.
        val url = urlsMapping[SUITE_URL_ID] ?: throw IllegalStateException("No game suite page")
        SuiteHelper.replacePlaceholders(url).withQueryParameter("category", category)
    }

    private fun String.withQueryParameter(name: String, value: String?) =
        if (value == null) this else Uri.parse(this).buildUpon().appendQueryParameter(name, value).build().toString()

    private companion object {
        // The key in `urlsMapping` that both suite URL builders look up.
        const val SUITE_URL_ID = "krise"
    }
}
