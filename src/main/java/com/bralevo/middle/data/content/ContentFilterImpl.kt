package com.bralevo.middle.data.content

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem
import com.bralevo.unified.commons.model.filter.Visibility

/**
 * Checks each item's [Filter] against the current language (I18N's locale), the country found at
 * start-up, this platform, the regulation in force and whether the player is logged in. An empty
 * or absent list allows everything; a blocked value wins over an allowed one.
 */
class ContentFilterImpl(
    private val userService: UserService,
    private val repository: Repository
) : ContentFilter {

    override fun <T : FilteredItem> filterItem(item: T?): T? =
        item?.takeIf { isAllowed(it.filter) }

    override fun <T : FilteredItem> filterItems(items: List<T>): List<T> =
        items.filter { isAllowed(it.filter) }

    override fun filterItems(items: List<LobbyGameInfo>, filter: GamesRepository.Filter): List<LobbyGameInfo> =
        filterItems(items).filter { filter.isAccepted(it) }

    private fun isAllowed(filter: Filter?): Boolean {
        filter ?: return true
        val regulation = if (repository.isConfigInitialized) repository.configs.regulationType else ""
        return isUserStateAllowed(filter.getAllowedUserState()) &&
                isAllowed(I18N.get().currentLocale, filter.getAllowedLanguages(), filter.getBlockedLanguages()) &&
                isAllowed(repository.currentCountryCode, filter.getAllowedCountries(), filter.getBlockedCountries()) &&
                isAllowed(PLATFORM, filter.getAllowedPlatforms(), filter.getBlockedPlatforms()) &&
                isAllowed(regulation, filter.getAllowedRegulations(), filter.getBlockedRegulations())
    }

    private fun isUserStateAllowed(visibility: Visibility?): Boolean = when (visibility) {
        Visibility.LOGGED_IN -> userService.userState.isLoggedIn
        Visibility.LOGGED_OUT -> !userService.userState.isLoggedIn
        Visibility.ALL, null -> true
    }

    private fun isAllowed(value: String, allowed: Set<String>?, blocked: Set<String>?): Boolean {
        if (blocked.orEmpty().any { it.equals(value, ignoreCase = true) }) return false
        return allowed.isNullOrEmpty() || allowed.any { it.equals(value, ignoreCase = true) }
    }

    private companion object {
        const val PLATFORM = "android"
    }
}
