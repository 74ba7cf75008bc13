/*
 * Keeps the active game content config and builds lookup caches from it. setGameContentConfig
 * merges in any built-in config, then builds id maps for games and categories. It then calls
 * fillLobbyGamesInfo, which builds lobby entries with asset URLs, RTP and integration settings.
 * Many getters dereference these caches with `!!`, so a config must be set before they are called
 * or they throw. Favorites and last-played data are delegated to GamesDatabase. getFavorites feeds
 * its favorites flow back through getLobbyGame, so stored records become lobby games. Most reads
 * pass results through ContentFilter unless a skip flag says otherwise.
 */
package com.bralevo.middle.data.games

import android.text.TextUtils

import com.google.gson.annotations.SerializedName
import com.bralevo.game.GameWrapperFactory
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.middle.features.rtp.RtpType
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.GameContentConfig
import com.bralevo.middle.model.config.filters.FilterData
import com.bralevo.middle.model.config.filters.FilterMode
import com.bralevo.middle.model.config.lobby.SearchMode
import com.bralevo.middle.model.favorites.FavoriteAction
import com.bralevo.middle.model.favorites.GameRecord
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GameIntegrationInterface
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.utils.Utils

import kotlinx.coroutines.flow.Flow

class GamesRepositoryImpl(
    private val repository: Repository,
    private val contentFilter: ContentFilter,
    private val multiDomain: MultiDomain
) : GamesRepository {

    /**
     * Backs every favorite and last-played operation below; each repository instance creates its
     * own.
     */
    val gamesDatabase = GamesDatabase()

    /**
     * Holds every game in the config keyed by id, while gamesMap holds only games named in
     * gamesNames; setGameContentConfig rebuilds both.
     */
    var fullGamesMap: Map<String, GameInfo>? = null
    var gamesMap: Map<String, GameInfo>? = null
    /**
     * These three lobby caches are replaced together at the end of fillLobbyGamesInfo. When
     * gamesNames is non-empty, lobbyGamesMap holds only the named games and fullLobbyGamesMap
     * holds every game that was built.
     */
    var lobbyGamesList: List<LobbyGameInfo>? = null
    var lobbyGamesMap: Map<String, LobbyGameInfo>? = null
    var fullLobbyGamesMap: Map<String, LobbyGameInfo>? = null
    private var categories: Map<String, Category>? = null
    private var gameContentConfig: GameContentConfig? = null
    /**
     * Once set, this config is merged into each config that is later passed to
     * setGameContentConfig.
     */
    private var builtInGameContentConfig: GameContentConfig? = null

    /**
     * The CDN last passed to setGameContentConfig; setBuiltInGameContentConfig passes it along
     * again.
     */
    var assetsCdn: String? = null
        private set

    /**
     * When true and no CDN is supplied, fillLobbyGamesInfo falls back to the processed
     * gamesAssetsCdn.
     */
    private var isUseDefaultCdn = true

    /**
     * Requires gameContentConfig to be set, since it is dereferenced with `!!`. The results are
     * built in local collections and written to the fields only at the end.
     */
    fun fillLobbyGamesInfo(assetsCdn: String?) {
        val lobbyGamesList = mutableListOf<LobbyGameInfo>()
        val lobbyGamesMap = mutableMapOf<String, LobbyGameInfo>()
        val fullLobbyGamesMap = mutableMapOf<String, LobbyGameInfo>()

        // An empty or null assetsCdn uses the default CDN only while isUseDefaultCdn is true;
        // otherwise the given value is used as it is.
        val cdnPath = if (TextUtils.isEmpty(assetsCdn) && isUseDefaultCdn) {
            multiDomain.processUrl(gamesAssetsCdn)
        } else {
            assetsCdn
        }

        val baseAssetUrl = "$cdnPath/"
        val isGameIconWithBg = repository.configs.layoutInfo.isGameIconWithBg
        val gameContentConfig = gameContentConfig!!
        // Mutates the config's GameInfo objects in place (gameTechnology, engineType,
        // integrationType), so these changes persist in the config and in every map that shares
        // those objects.
        gameContentConfig.games.forEach { gameInfo ->
            val gameTechnologiesSettings = gameContentConfig.gameTechnologiesSettings
            val wrapper = gameTechnologiesSettings[gameInfo.gameTechnology]
            val overriddenTechnology = wrapper?.setting?.overriddenTechnology
            // A non-empty overriddenTechnology reassigns the game, and its settings are looked up
            // again under the new key. For example, technology A overridden to B uses B's
            // settings, or skips the game if B has none.
            if (!overriddenTechnology.isNullOrEmpty()) {
                gameInfo.gameTechnology = overriddenTechnology
            }
            val gameTechnology = gameInfo.gameTechnology

            // A game is left out of all lobby collections if its technology is the NULL value, has
            // no settings entry, or has no game wrapper.
            if (GameInfo.GameTechnology.NULL.value != gameTechnology) {
                gameTechnologiesSettings[gameTechnology]?.let {
                    updateEngineTypeIfRequired(gameInfo)

                    if (!GameWrapperFactory.hasGameWrapper(gameInfo)) {
                        // Acts as a continue: only this game is skipped, and the loop goes on.
                        return@forEach
                    }

                    GameWrapperFactory.getGameWrapper(gameInfo)
                    val gameId = gameInfo.id

                    // For cdnPath "cdn" and game id g1, this gives
                    // "cdn/g1/loading/g1_loading.png".
                    val loadingIcon = "$baseAssetUrl$gameId/loading/${gameId}_loading.png"

                    // The integration type from the technology settings is applied only when the
                    // game does not declare its own.
                    if (gameInfo.integrationType == null) {
                        gameInfo.integrationType =
                            gameTechnologiesSettings[gameTechnology]?.setting?.integrationType
                    }
                    val rtp = getRtpForCurrentGame(gameId)

                    // A null gameAssetsFolder gives the relative path "/".
                    val assetsPath = it.setting.gameAssetsFolder.orEmpty() + "/"
                    val builder = LobbyGameInfo.Builder(gameInfo)
                        .setName(gameId)
                    builder.gameInfo.description =
                        com.bralevo.unified.commons.game.GameInfo.get().getGameDescription(gameId)
                    builder.gameInfo.iconUrl = Utils.resolveRelativePath(assetsPath, baseAssetUrl)
                    val lobbyGameInfo = builder.gameInfo
                    lobbyGameInfo.loadingIcon = loadingIcon
                    lobbyGameInfo.isIconWithBg = isGameIconWithBg
                    lobbyGameInfo.isPlayIconBottomRight = repository.configs.layoutInfo.isPlayIconBottomRight
                    lobbyGameInfo.rtp = rtp
                    // The same object goes into the list and both maps; a duplicate id is kept
                    // twice in the list, but in each map the later entry replaces the earlier one.
                    lobbyGamesList += lobbyGameInfo
                    lobbyGamesMap[lobbyGameInfo.id] = lobbyGameInfo
                    fullLobbyGamesMap[lobbyGameInfo.id] = lobbyGameInfo
                }
            }
        }

        val configGamesNames = gameContentConfig.gamesNames

        var sortedLobbyGames = lobbyGamesList
        var sortedLobbyGamesMap = lobbyGamesMap
        var sortedFullLobbyGamesMap = fullLobbyGamesMap

        // Reorder lobby games to follow the configured games names
        if (configGamesNames.isNotEmpty()) {
            sortedLobbyGames = ArrayList<LobbyGameInfo>(configGamesNames.size).apply {
                configGamesNames.forEach { name ->
                    lobbyGamesMap[name]?.let { lobbyGameInfo -> add(lobbyGameInfo) }
                }
            }

            // Collects every built game in config order, for the full map.
            val fullSortedLobbyGames = ArrayList<LobbyGameInfo>(gameContentConfig.games.size)
            ArrayList<LobbyGameInfo>().apply {
                gameContentConfig.games.forEach { game ->
                    lobbyGamesMap[game.id]?.let { lobbyGameInfo ->
                        fullSortedLobbyGames.add(lobbyGameInfo)
                        add(lobbyGameInfo)
                    }
                }
            }
            sortedLobbyGamesMap = HashMap<String, LobbyGameInfo>().apply {
                sortedLobbyGames.forEach { put(it.id, it) }
            }
            sortedFullLobbyGamesMap = HashMap<String, LobbyGameInfo>().apply {
                fullSortedLobbyGames.forEach { put(it.id, it) }
            }
        }

        this.lobbyGamesList = sortedLobbyGames
        this.lobbyGamesMap = sortedLobbyGamesMap
        this.fullLobbyGamesMap = sortedFullLobbyGamesMap
    }

    /**
     * Filtered again on every access; throws if no config is set.
     */
    override val games: List<GameInfo>
        get() = contentFilter.filterItems(gameContentConfig!!.games)

    override fun getGames(skipContentFilter: Boolean): List<GameInfo> =
        if (skipContentFilter) gameContentConfig!!.games else games

    override val lobbyGames: List<LobbyGameInfo>
        get() = contentFilter.filterItems(lobbyGamesList!!)

    override fun getLobbyGames(filter: GamesRepository.Filter): List<LobbyGameInfo> =
        contentFilter.filterItems(lobbyGamesList!!, filter)

    override fun getLobbyGames(category: Category): List<LobbyGameInfo> {
        // A game with null categories never matches a category.
        return contentFilter.filterItems(lobbyGamesList!!.filter { category.id in it.categories.orEmpty() })
    }

    override fun getLobbyGames(skipContentFilter: Boolean): List<LobbyGameInfo> =
        fullLobbyGamesMap?.values?.toList()?.let { if (skipContentFilter) it else contentFilter.filterItems(it) } ?: emptyList()

    override fun getCategories(): List<Category> = gameContentConfig!!.categories

    override val gameFilters: List<FilterData>
        get() = gameContentConfig!!.filterData

    val gamesAssetsCdn: String
        get() = if (TextUtils.isEmpty(repository.licenseeEnvironmentConfig.gamesAssetsCdnPath)) {
            repository.licenseeEnvironmentConfig.gamesCdnPath
        } else {
            repository.licenseeEnvironmentConfig.gamesAssetsCdnPath
        }

    override val bingoImagesUrl: String
        get() {
            // Ignores assetsCdn and isUseDefaultCdn and always resolves against the default CDN;
            // with no config or no bingo settings the folder is "".
            val assetsPath =
                gameContentConfig?.gameTechnologiesSettings?.get(GameInfo.GameTechnology.BINGO.value)?.setting?.gameAssetsFolder
                    ?: ""
            return Utils.resolveRelativePath(assetsPath, multiDomain.processUrl(gamesAssetsCdn))
        }

    override fun getGameIntegrationInterface(integrationType: GameInfo.IntegrationType): GameIntegrationInterface? {
        // Reads the @SerializedName value on the enum constant's field and uses it as the map key;
        // for example, constant X annotated "x" looks up "x". Without the annotation the key is
        // null.
        val serializedName =
            GameInfo.IntegrationType::class.java.getField(integrationType.name)
                .getAnnotation(SerializedName::class.java)
        val fieldName = serializedName?.value
        return gameContentConfig?.gameIntegrationInterfaces?.get(fieldName)
    }

    override fun getBrandGamesIds(): List<String> {
        // Keeps the order of gamesNames, dropping names whose games are missing from the config or
        // removed by the content filter; duplicate names stay.
        val allGames = contentFilter.filterItems(gameContentConfig!!.games)
            .map { it.id }
            .toSet()
        return gameContentConfig?.gamesNames?.filter { allGames.contains(it) } ?: emptyList()
    }

    override val isSelectedFirstCategory: Boolean
        get() = gameContentConfig?.selectedFirstCategory ?: false

    override fun getCategory(id: String): Category? = categories?.get(id)

    override fun getGame(gameId: String, searchFullGameList: Boolean): GameInfo? {
        // Throws if no config has been set, because of gmap!!.
        val gmap = if (searchFullGameList) fullGamesMap else gamesMap
        return contentFilter.filterItem(gmap!![gameId])
    }

    /**
     * Searches only gamesMap, without content filtering, and returns the first game whose
     * externalGameId matches.
     */
    override fun getGameByExternalGameId(gameId: String): GameInfo? = gamesMap?.values?.firstOrNull {
        it.externalGameId == gameId
    }

    override fun getLobbyGame(gameId: String?, searchFullGameList: Boolean): LobbyGameInfo? {
        if (gameId == null) return null
        // Returns null for a null id or before fillLobbyGamesInfo has run. In the non-full lookup,
        // when gamesNames is non-empty, only games named there are found.
        val fullLobbyGamesMap = fullLobbyGamesMap ?: return null
        return contentFilter.filterItem(
            (if (searchFullGameList) fullLobbyGamesMap[gameId] else lobbyGamesMap!![gameId])
        )
    }

    override val gameDetailsScreenVersion: GameDetailsScreenVersion
        get() = gameContentConfig?.gameDetailsScreenVersion?.let(::from)
            ?: GameDetailsScreenVersion.ONE

    override val bingoGameTypeIcons: Map<String, List<String>>
        get() = gameContentConfig?.bingoGameTypeIcons ?: emptyMap()

    override val isBingoGameInfoJpInfoEnabled: Boolean
        get() = gameContentConfig?.bingoGameInfoJpInfoEnabled ?: false

    override val isAutoscrollCategoryEnabled: Boolean
        get() = gameContentConfig?.autoscrollCategoryEnabled ?: false

    override fun isFavorite(gameId: String): Boolean {
        return gamesDatabase.isFavorite(gameId)
    }

    override suspend fun addFavoriteAction(gameId: String, isFavorite: Boolean): FavoriteAction {
        return gamesDatabase.addFavoriteAction(gameId, isFavorite)
    }

    override suspend fun getFavoriteActions(): List<FavoriteAction> {
        return gamesDatabase.getFavoriteActions()
    }

    override suspend fun removeFavoriteActions(games: List<String>) {
        gamesDatabase.removeFavoriteActions(games)
    }

    override suspend fun mergeWithFavoritesFromServer(games: List<String>) {
        gamesDatabase.mergeWithFavoritesFromServer(games)
    }

    override val favoritesCount: Int
        get() = gamesDatabase.favoritesCount

    override suspend fun removeLastPlayedDate(gameInfo: GameInfo) {
        gamesDatabase.removeLastPlayedDate(gameInfo)
    }

    override suspend fun saveLastPlayedDate(gameInfo: GameInfo, time: Long) {
        gamesDatabase.saveLastPlayedDate(gameInfo, time)
    }

    override suspend fun getRecentlyPlayed(): List<GameRecord> {
        return gamesDatabase.getRecentlyPlayed()
    }

    override fun getFavorites(): Flow<List<LobbyGameInfo>> {
        return FavoriteLobbyGamesFlow(
            gamesDatabase.favoritesFlow,
            this@GamesRepositoryImpl
        )
    }

    override val filterMode: FilterMode
        get() = FilterMode.values().firstOrNull { it.value == gameContentConfig?.filterMode }
            ?: FilterMode.FILTERS

    override val searchMode: SearchMode
        get() = SearchMode.values().firstOrNull { it.value == gameContentConfig?.searchMode }
            ?: SearchMode.DEFAULT

    /**
     * Checks only games that pass the content filter, and throws if no config is set.
     */
    override fun hasDownloadableContent(): Boolean = lobbyGames.any { GameWrapperFactory.getGameWrapper(it).isSupportGameUpdates }

    override fun isGameAvailable(gameId: String): Boolean = getGame(gameId) != null

    override fun getLocalizedGameType(lobbyGameInfo: LobbyGameInfo): String {
        return I18N.get().getGameType(lobbyGameInfo.gameType.orEmpty())
    }

    override fun getImsGameId(externalId: String): String {
        // First tries the value as a lobby game id. Then it looks for a game whose externalGameId
        // matches, so "ext1" on game g1 returns g1. An unknown value comes back unchanged.
        lobbyGamesMap?.get(externalId)?.id?.let { return it }
        var gameId = externalId
        lobbyGamesList?.firstOrNull { it.externalGameId == externalId }?.let {
            gameId = it.id
        }
        return gameId
    }

    /**
     * Takes effect only at the next fillLobbyGamesInfo, which runs when a config is set.
     */
    override fun setUseDefaultCdn(isUseDefaultCdn: Boolean) {
        this.isUseDefaultCdn = isUseDefaultCdn
    }

    fun getRtpForCurrentGame(gameId: String): String? {
        var rtp: String? = null
        if (gameContentConfig == null) {
            return rtp
        }
        // RTP is read only when the licensee's RTP type is CONFIG. The lookup tries the licensee's
        // name first, then the "default" key. For example, licensee L with no entry uses the
        // default map's value for gameId, or null if it has none.
        if (repository.licenseeSettings.isRtpEnabled == RtpType.CONFIG) {
            var rtpConfig =
                gameContentConfig!!.rtpConfigsMap[repository.licenseeSettings.licenseeName]
            if (rtpConfig == null) {
                rtpConfig = gameContentConfig!!.rtpConfigsMap["default"]
            }
            if (rtpConfig != null) {
                rtp = rtpConfig[gameId]
            }
        }
        return rtp
    }

    fun updateEngineTypeIfRequired(gameInfo: GameInfo) {
        // An engineType of 0 counts as unset; it stays 0 when the technology settings give no
        // engine type.
        if (gameInfo.engineType == 0) {
            val wrapper = gameContentConfig?.gameTechnologiesSettings?.get(gameInfo.gameTechnology)
            gameInfo.engineType = wrapper?.setting?.engineType ?: gameInfo.engineType
        }
    }

    override fun setBuiltInGameContentConfig(gameContentConfig: GameContentConfig) {
        // Stored before the call below, so it is also merged into the config, which is applied
        // with the last-known CDN.
        this.builtInGameContentConfig = gameContentConfig
        setGameContentConfig(gameContentConfig, assetsCdn)
    }

    override fun setGameContentConfig(gameContentConfig: GameContentConfig) {
        // Passes a null CDN, so lobby URLs use the default CDN while isUseDefaultCdn is true.
        setGameContentConfig(gameContentConfig, null)
    }

    override fun setGameContentConfig(gameContentConfig: GameContentConfig, assetsCdn: String?) {
        // The config must be stored before fillLobbyGamesInfo, which reads the field. The built-in
        // merge changes the passed config before any cache is built.
        this.gameContentConfig = gameContentConfig
        this.assetsCdn = assetsCdn
        builtInGameContentConfig?.let { builtInGameContentConfig ->
            gameContentConfig.merge(builtInGameContentConfig)
        }
        // Holds only names in gamesNames that resolve through getGame; unresolved names are
        // dropped.
        gamesMap = HashMap<String, GameInfo>(gameContentConfig.games.size).apply {
            gameContentConfig.gamesNames.asSequence()
                .map { gameContentConfig.getGame(it) }
                .filterNotNull()
                .forEach {
                    put(it.id, it)
                }
        }
        fullGamesMap = HashMap<String, GameInfo>(gameContentConfig.games.size).apply {
            gameContentConfig.games.forEach {
                put(it.id, it)
            }
        }
        // When category ids repeat, the last category with that id wins.
        categories = HashMap<String, Category>().apply {
            gameContentConfig.categories.forEach {
                put(it.id, it)
            }
        }
        fillLobbyGamesInfo(assetsCdn)
    }

    companion object {

        /**
         * Holds the same text as the fallback key that getRtpForCurrentGame looks up.
         */
        const val DEFAULT_CONFIG_NAME = "default"
    }
}
