package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * The settings of one game technology in the game content config.
 */
data class GameTechnologySetting(
    @SerializedName("game_resources_folder") val gameResourcesFolder: String? = null,
    @SerializedName("game_assets_folder") val gameAssetsFolder: String? = null,
    @SerializedName("games_version") val gamesVersion: Map<String, String> = emptyMap(),
    @SerializedName("overridden_technology") val overriddenTechnology: String? = null,
    @SerializedName("integration_type") val integrationType: GameInfo.IntegrationType? = null,
    @SerializedName("engine_type") val engineType: Int? = null,
    @SerializedName("glu_version") val gluVersion: List<String>? = null,
    @SerializedName("config") val config: String? = null,
    @SerializedName("game_launch_url") val gameLaunchUrl: String? = null,
    @SerializedName("launch_url") val launchUrl: String? = null
) {
    /**
     * The version of [gameId]'s files, else the technology's "default" one; "" when neither is listed.
     */
    fun getGameVersion(gameId: String): String = gamesVersion[gameId] ?: gamesVersion["default"].orEmpty()

    companion object {
        /**
         * Stands for a technology without settings.
         */
        val NULL = GameTechnologySetting()
    }
}
