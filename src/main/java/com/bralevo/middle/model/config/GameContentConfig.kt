package com.bralevo.middle.model.config

import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.filters.FilterData
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GameIntegrationInterface
import com.bralevo.unified.commons.model.GameTechnologySetting
import com.google.gson.annotations.SerializedName

/**
 * The games, categories and game technologies of the content config.
 */
class GameContentConfig(
    @SerializedName("games") var games: List<GameInfo> = emptyList(),
    @SerializedName("games_names") var gamesNames: List<String> = emptyList(),
    @SerializedName("categories") var categories: List<Category> = emptyList(),
    @SerializedName("filter_data") val filterData: List<FilterData> = emptyList(),
    @SerializedName("filter_mode") val filterMode: String? = null,
    @SerializedName("search_mode") val searchMode: String? = null,
    @SerializedName("game_technologies_settings")
    var gameTechnologiesSettings: Map<String, GameTechnologySettings> = emptyMap(),
    @SerializedName("game_integration_interfaces")
    val gameIntegrationInterfaces: Map<String, GameIntegrationInterface>? = null,
    /** RTP by game id, per licensee name or "default". */
    @SerializedName("rtp_configs") val rtpConfigsMap: Map<String, Map<String, String>> = emptyMap(),
    @SerializedName("game_details_screen_version") val gameDetailsScreenVersion: Int? = null,
    @SerializedName("bingo_game_type_icons") val bingoGameTypeIcons: Map<String, List<String>>? = null,
    @SerializedName("selected_first_category") val selectedFirstCategory: Boolean? = null,
    @SerializedName("autoscroll_category_enabled") val autoscrollCategoryEnabled: Boolean? = null,
    @SerializedName("bingo_game_info_jp_info_enabled") val bingoGameInfoJpInfoEnabled: Boolean? = null
) {

    data class GameTechnologySettings(
        @SerializedName("setting") val setting: GameTechnologySetting = GameTechnologySetting.NULL
    )

    fun getGame(id: String): GameInfo? = games.firstOrNull { it.id == id }

    /**
     * Adds what only [other] (the config built into the app) holds: its games, game names,
     * categories and technologies that this config lacks.
     */
    fun merge(other: GameContentConfig) {
        games = games + other.games.filter { game -> getGame(game.id) == null }
        gamesNames = gamesNames + other.gamesNames.filter { it !in gamesNames }
        categories = categories + other.categories.filter { category -> categories.none { it.id == category.id } }
        gameTechnologiesSettings = other.gameTechnologiesSettings + gameTechnologiesSettings
    }
}
