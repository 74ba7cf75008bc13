/*
 * Builds the app's configuration from a load.php JSON index: the index is downloaded, each entry
 * it lists is resolved against the index's own folder, and the resulting files are fetched and
 * merged in a fixed order. The merged JSON then has its references resolved and is parsed into
 * Configs. Those configs are stored in Repository, handed to LanguageManager and GamesRepository,
 * and passed to the caller's callback. loadConfigs drives the whole path and keeps any load.php
 * override in loadPhpURL for later calls. The utils URL is written to the repository only after
 * the callback has run, and any failure is logged and rethrown.
 */
package com.bralevo.middle.configmanager

import android.content.Context
import com.bralevo.middle.BuildConfig
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.language.LanguageManager
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.GameContentConfig
import com.bralevo.middle.model.config.LoadUrls
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.utils.Logger
import com.bralevo.utils.JsonMerger
import com.bralevo.utils.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.coroutineScope

/***
 *This class provides methods to load and store configs needed in the app
 *from files and server
 */
class ConfigManager(
    private val repository: Repository,
    private val gamesRepository: GamesRepository,
    private val languageManager: LanguageManager,
    private val multiDomain: MultiDomain,
    private val context: Context,
    private val json: ConfigJsonParser,
    private val jsonMerger: JsonMerger,
    private val jsonReferencesProcessor: JsonReferencesProcessorImpl
) {

    /** load.php's address: the build's configsUrlFromCI until a caller gives another. */
    private var loadPhpURL: String =
        AndroidUtils.getResourceValueByName(context, BuildConfig.CONFIGS_URL_FROM_CI, String::class.java, "")

    /**Load list of configs files addresses (BaseConfig, BrandConfig, EnvConfig and AssetStructure)*/
    suspend fun loadConfigs(
        loadPhpUrlLocal: String?, loader: FilesLoader, envUrl: String,
        contentUrl: String, ctx: Context,
        onConfigsObtained: (GameContentConfig) -> Unit
    ) {
        coroutineScope {
            try {
                when {
                    // A non-blank argument replaces loadPhpURL for this and later calls, while
                    // null or blank keeps the current value.
                    !loadPhpUrlLocal.isNullOrBlank() -> loadPhpURL =
                        loadPhpUrlLocal
                }
                val rootUrl = multiDomain.processUrl(loadPhpURL.substring(0, loadPhpURL.lastIndexOf("/") + 1))
                Logger.d("rootPhpUrl=$loadPhpURL  rootUrl=$rootUrl")
                val processLoadPhp = multiDomain.processUrl(loadPhpURL)
                val loadPhpContent = downloadLoadPHP(loader, processLoadPhp)
                val baseConfigUrlComputed =
                    Utils.resolveRelativePath(multiDomain.processUrl(loadPhpContent.baseConfig), rootUrl)
                val brandConfigUrlComputed =
                    Utils.resolveRelativePath(multiDomain.processUrl(loadPhpContent.brandConfigs), rootUrl)
                // A caller-supplied env URL wins. Otherwise env is appended to the brandConfigs
                // path before resolving, so "brands/x/" plus "env.json" becomes rootUrl +
                // "brands/x/env.json".
                val envUrlComputed =
                    envUrl.defaultIfEmpty(
                        Utils.resolveRelativePath(
                            multiDomain.processUrl(loadPhpContent.brandConfigs) + loadPhpContent.env,
                            rootUrl
                        )
                    )
                // An absent contentConfig or sharedBaseConfig yields an empty string, which
                // loadAndParseConfigs then skips.
                val contentUrlComputed = contentUrl.defaultIfEmpty(
                    loadPhpContent.contentConfig?.let {
                        Utils.resolveRelativePath(
                            multiDomain.processUrl(it),
                            rootUrl
                        )
                    } ?: ""
                )
                val sharedConfigUrlComputed =
                    Utils.resolveRelativePath(multiDomain.processUrl(loadPhpContent.sharedConfigs), rootUrl)
                val sharedBaseConfigUrlComputed =
                    loadPhpContent.sharedBaseConfig?.let {
                        Utils.resolveRelativePath(
                            multiDomain.processUrl(it),
                            rootUrl
                        )
                    }
                        ?: ""
                // Without assets_urls in the index, the assets structure URL comes from the
                // build's resource value.
                val assetsStructure = loadPhpContent.assets_urls?.let {
                    Utils.resolveRelativePath(
                        multiDomain.processUrl(it),
                        rootUrl
                    )
                } ?: getAssetsStructure(ctx)
                // The callback runs inside this call, so it sees repository.utilsUrl still holding
                // its previous value.
                loadAndParseConfigs(
                    loader, baseConfigUrlComputed,
                    brandConfigUrlComputed, envUrlComputed,
                    contentUrlComputed, sharedConfigUrlComputed,
                    sharedBaseConfigUrlComputed, assetsStructure, onConfigsObtained
                )
                //Add utils url
                repository.utilsUrl = loadPhpContent.utils?.let {
                    Utils.resolveRelativePath(multiDomain.processUrl(
                        it), rootUrl)} ?: ""
            } catch (e: Exception) {
                Logger.e(e)
                throw e
            } finally {
                Logger.end()
            }
        }
    }

    private suspend fun downloadLoadPHP(loader: FilesLoader, url: String): LoadUrls =
        json.fromJson(loader.loadFile(url), LoadUrls::class.java)

    private fun getAssetsStructure(ctx: Context): String =
        AndroidUtils.getResourceValueByName(ctx, BuildConfig.ASSETS_STRUCTURE_FROM_CI, String::class.java, "")

    /**
     * Only an exactly empty string is replaced, so a blank one like " " is kept.
     */
    private fun String.defaultIfEmpty(default: String) = ifEmpty { default }

    /**
     * Fetches the files (an empty URL is skipped), lays each over the ones before it in the order
     * given, resolves the JSON references and hands the parsed configs to the repositories.
     */
    private suspend fun loadAndParseConfigs(
        loader: FilesLoader, baseConfigUrl: String,
        brandConfigUrl: String, envConfigUrl: String,
        contentConfigUrl: String, sharedConfigUrl: String,
        sharedBaseConfigUrl: String, assetsStructureUrl: String,
        onConfigsObtained: (GameContentConfig) -> Unit
    ) {
        // Files are fetched one at a time in this list order. Each must parse to a JSON object, or
        // asJsonObject throws and the whole load fails.
        val merged = listOf(
            baseConfigUrl, brandConfigUrl, envConfigUrl, contentConfigUrl,
            sharedConfigUrl, sharedBaseConfigUrl, assetsStructureUrl
        ).filter { it.isNotEmpty() }
            .map { url -> JsonParser.parseString(loader.loadFile(url)).asJsonObject }
            .fold(JsonObject(), jsonMerger::merge)
        // References are resolved after merging, so they can point at values from any of the
        // files.
        val rawConfig = jsonReferencesProcessor.process(merged)
        val configs = json.fromJson(rawConfig, Configs::class.java)
        // Repository is filled before LanguageManager receives it and before the callback runs.
        repository.setRawConfig(rawConfig.toString())
        repository.setConfigs(configs)
        languageManager.setRepository(context, repository)
        gamesRepository.setGameContentConfig(configs.gameContent)
        onConfigsObtained(configs.gameContent)
    }
}
