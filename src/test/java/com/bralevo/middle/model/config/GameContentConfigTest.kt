package com.bralevo.middle.model.config

import com.bralevo.unified.commons.model.GameInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameContentConfigTest {

    private fun parse(json: String) = Gson().fromJson(json, GameContentConfig::class.java)

    @Test
    fun parsesGamesAndTechnologies() {
        val config = parse(
            """
            {
              "games": [{"game_id": "g1", "game_technology": "ngm_html", "integration_type": "ucip",
                         "filter:filter_": {"strings:blocked_countries": {"0": "US"}}}],
              "games_names": ["g1"],
              "game_technologies_settings": {"ngm_html": {"setting": {"engine_type": 4, "games_version": {"g1": "1.2"}}}}
            }
            """.trimIndent()
        )

        val game = config.getGame("g1")!!
        assertEquals(GameInfo.IntegrationType.UCIP, game.integrationType)
        assertEquals(setOf("US"), game.filter!!.getBlockedCountries())
        val setting = config.gameTechnologiesSettings.getValue("ngm_html").setting
        assertEquals(4, setting.engineType)
        assertEquals("1.2", setting.getGameVersion("g1"))
        assertEquals(null, parse("{}").getGame("g1"))
    }

    @Test
    fun mergeAddsOnlyWhatTheBuiltInConfigAloneHolds() {
        val loaded = parse("""{"games": [{"game_id": "g1", "title": "loaded"}], "games_names": ["g1"]}""")
        val builtIn = parse(
            """{"games": [{"game_id": "g1", "title": "built-in"}, {"game_id": "g2"}], "games_names": ["g1", "g2"],
               "game_technologies_settings": {"gpas": {"setting": {"engine_type": 3}}}}"""
        )

        loaded.merge(builtIn)

        assertEquals(listOf("g1", "g2"), loaded.games.map { it.id })
        assertEquals("loaded", loaded.getGame("g1")!!.title)
        assertEquals(listOf("g1", "g2"), loaded.gamesNames)
        assertEquals(3, loaded.gameTechnologiesSettings.getValue("gpas").setting.engineType)
    }
}
