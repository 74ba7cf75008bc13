/*
 * Reorders the game lists of the lobby's category-grid sections so that a game already shown near
 * the top of one section is pushed down in the sections after it. rearrangeGames must run first.
 * It builds one SectionGames per section, starting with the primary section, and compares each
 * later section against every section already stored. getCategoryGames then serves those reordered
 * lists, or falls back to the game layer's own order.
 */
package com.bralevo.unified.main

import com.bralevo.game.GameLayer
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.OpenedCategorySection
import com.bralevo.middle.model.config.lobby.Section
import com.bralevo.unified.commons.model.LicenseeSettings
import com.bralevo.unified.commons.model.LobbyGameInfo

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap

class AutoRearranging(
    private val gameLayer: GameLayer,
    private val licenseeSettings: LicenseeSettings
) {
    /**
     * Holds a section's working game order plus the ids of its first NUMBER_OF_REARRANGED_GAMES
     * games, which count as visible.
     */
    class SectionGames {
        val games = ArrayList<LobbyGameInfo>()
        val visibleGames = HashSet<String>()

        /**
         * Must be called after any change to games so visibleGames matches the new head of the
         * list; e.g. 5 games give 5 ids, 20 games give 8, and games with a null id are skipped.
         */
        internal fun updateVisibleGames() {
            visibleGames.clear()
            val limit = Math.min(games.size, NUMBER_OF_REARRANGED_GAMES)
            for (i in 0 until limit) {
                games[i].id?.let { id -> visibleGames.add(id) }
            }
        }
    }

    companion object {
        const val NUMBER_OF_REARRANGED_GAMES = 8
    }

    /**
     * Keyed by categoryId in insertion order, so later sections are compared against earlier ones
     * in lobby order. A repeated categoryId replaces the earlier entry.
     */
    private val sectionGamesMap = LinkedHashMap<String, SectionGames>()

    /**
     * Picks the "recently_played" section (case-insensitive) if present, otherwise the first
     * section, so its order is never changed.
     */
    private fun findPrimarySection(sections: List<OpenedCategorySection>): OpenedCategorySection? {
        if (sections.isEmpty()) {
            return null
        }
        for (section in sections) {
            if ("recently_played".equals(section.categoryId, true)) {
                return section
            }
        }
        return sections[0]
    }

    fun getCategoryGames(category: Category): List<LobbyGameInfo> {
        // Uses the stored order only when rearranging is enabled and rearrangeGames stored this
        // category. Otherwise it asks the game layer.
        return if (licenseeSettings.isGamesAutoRearrangingDisabled || !sectionGamesMap.containsKey(category.id)) {
            gameLayer.getLobbyGames(category)
        } else sectionGamesMap[category.id]!!.games
    }

    private fun getOpenedCategorySections(sections: List<Section>): List<OpenedCategorySection> {
        val res = ArrayList<OpenedCategorySection>()
        for (section in sections) {
            // Only sections whose type is "category_grid" are cast and kept.
            if (section.getType() == "category_grid") {
                res.add(section as OpenedCategorySection)
            }
        }
        return res
    }

    private fun getSectionGames(section: OpenedCategorySection): List<LobbyGameInfo> {
        // An unknown category yields an empty list, so the section takes part with no games and no
        // visible ids.
        val category = gameLayer.getCategory(section.categoryId) ?: return emptyList()
        return gameLayer.getLobbyGames(category)
    }

    private fun initSectionGames(games: List<LobbyGameInfo>): SectionGames {
        val res = SectionGames()
        res.games.addAll(games)
        res.updateVisibleGames()
        return res
    }

    // Moves games already visible in the rearranged section to the end of the other section
    private fun rearrangeSection(
        rearrangedSection: SectionGames,
        sectionToRearrange: SectionGames
    ) {
        // Both buckets keep their original relative order. E.g. visible {b,a} and games [b,c,a,d]
        // give [c,d,b,a].
        val otherGames = ArrayList<LobbyGameInfo>()
        val visibleGames = ArrayList<LobbyGameInfo>()
        for (game in sectionToRearrange.games) {
            if (rearrangedSection.visibleGames.contains(game.id)) {
                visibleGames.add(game)
            } else {
                otherGames.add(game)
            }
        }
        sectionToRearrange.games.clear()
        sectionToRearrange.games.addAll(otherGames)
        sectionToRearrange.games.addAll(visibleGames)
        sectionToRearrange.updateVisibleGames()
    }

    fun rearrangeGames(sections: List<Section>) {
        if (licenseeSettings.isGamesAutoRearrangingDisabled) {
            return
        }
        // Clearing first drops orders from an earlier call, so sections no longer present fall
        // back to the game layer.
        sectionGamesMap.clear()
        val openSections = getOpenedCategorySections(sections)
        if (openSections.isEmpty()) {
            return
        }
        val firstSection = findPrimarySection(openSections) ?: return
        initSectionGames(getSectionGames(firstSection)).let {
            sectionGamesMap[firstSection.categoryId] = it
        }
        for (section in openSections) {
            if (section === firstSection) {
                continue
            }
            val sectionGames = initSectionGames(getSectionGames(section))
            // Runs one pass per stored section. A game visible in any earlier section ends up
            // behind the games not visible there.
            for (rearrangedSection in sectionGamesMap.values) {
                rearrangeSection(rearrangedSection, sectionGames)
            }
            sectionGamesMap[section.categoryId] = sectionGames
        }
    }
}
