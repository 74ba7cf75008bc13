package com.bralevo.unified.main

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.AppInfo
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.CategoriesSection
import com.bralevo.middle.model.config.lobby.OpenedCategorySection
import com.bralevo.middle.model.config.lobby.Section
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.main.categories.gameicons.CategoryRecord
import com.bralevo.unified.main.gamelist.ContentManaging
import com.bralevo.unified.main.gamelist.GameListInteractor
import com.bralevo.unified.main.openedcategory.gametile.GameTileType
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * Builds the main screen from the lobby content's sections, in their configured order, and keeps
 * its games list in step with the chosen filters and order.
 */
class MainScreenPresenter(
    view: MainScreenContract.View,
    navigator: MainScreenContract.Navigator,
    private val middle: MiddleLayer,
    private val scope: CoroutineScope
) : HeaderPresenter<MainScreenContract.View, MainScreenContract.Navigator>(view, navigator), MainScreenContract.Presenter {

    private val autoRearranging = AutoRearranging(middle.gameLayer, middle.lobbyRepository.licenseeSettingsConfig)
    private var isBuilt = false
    private var contentJob: Job? = null

    override fun onStart() {
        if (!isBuilt) {
            isBuilt = true
            buildSections()
        }
        // The games sections follow each change of filters or order, and start from the current one.
        contentJob = GameListInteractor.gamesContentStateFlow
            .onEach { view.updateGameList(getGames()) }
            .launchIn(scope)
        GameListInteractor.onContentChanged(middle)
    }

    override fun onStop() {
        contentJob?.cancel()
    }

    private fun buildSections() {
        view.clearVisualState()
        val sections = middle.lobbyRepository.content.sections
        autoRearranging.rearrangeGames(sections)
        var withFiltersBar = false
        for (section in sections) {
            when (section.getType()) {
                "promotions" -> view.addPromotionsSection(section.styleId.orEmpty())
                "vertical_bar" -> view.addVerticalBarSection()
                "search" -> view.addSearchSection(section)
                "line_separator" -> middle.lobbyRepository.styles[section.styleId.orEmpty()]?.let { view.addLineSeparatorSection(it) }
                "sort_filters" -> view.addSortFilterSection(section)
                "filters_bar" -> {
                    view.addFiltersBar(section)
                    withFiltersBar = true
                }
                "more_apps" -> view.addMoreAppsSection()
                "user_verification" -> view.showUserVerificationSection(section)
                "games" -> view.addGamesSection(section.tileId.orEmpty())
                "categories" -> addCategories(section as CategoriesSection)
                "category_grid" -> addOpenedCategory(section as OpenedCategorySection)
            }
        }
        view.addFooter(withFiltersBar)
        view.animateAppearanceIfNeeded()
    }

    private fun addCategories(section: CategoriesSection) {
        val categories = middle.gamesRepository.getCategories()
        val records = categories.map { CategoryRecord(it, autoRearranging.getCategoryGames(it).firstOrNull()) }
        when (section.gridId) {
            "grid_game:categories_badges_vertical" -> view.addCategoriesSectionBadgesVertical(categories, section)
            "grid_game:categories_menu_layout_5" -> view.addCategoriesSectionType5(categories, section)
            "grid_game:categories_with_game_icons" -> view.addCategoriesSectionWithGameIcons(records, section)
            "grid_game:categories_horizontal_scroll_with_game_icons" ->
                view.addCategoriesSectionHorizontalScrollWithGameIcons(records, section)
            else -> view.addCategoriesSectionBadgesHorizontal(categories, section)
        }
    }

    private fun addOpenedCategory(section: OpenedCategorySection) {
        val category = middle.gameLayer.getCategory(section.categoryId) ?: return
        val games = autoRearranging.getCategoryGames(category)
        // Nothing is shown for a category without games.
        if (games.isEmpty()) return
        val type = GameTileType.DEFAULT
        when (section.gridId) {
            "grid_game:fixed_columns" -> view.addOpenedCategoryFixedColumns(
                category, games.take(view.gamesInFixedColumnsCategory()), type, section,
                games.size > view.gamesInFixedColumnsCategory()
            )
            "grid_game:horizontal_scroll_big" -> view.addOpenedCategoryHorizontalScrollBig(
                category, games, type, section, games.size > view.gamesInHorizontalScrollBig()
            )
            "grid_game:horizontal_scroll_small", "grid_game:horizontal_scroll_small_ice", "grid_game:horizontal_scroll_small_high" ->
                view.addOpenedCategoryHorizontalScrollSmall(
                    category, games, type, section, games.size > view.gamesInHorizontalScrollSmall(),
                    section.gridId == "grid_game:horizontal_scroll_small_ice",
                    section.gridId == "grid_game:horizontal_scroll_small_high"
                )
            "grid_game:layout_5" -> view.addOpenedCategoryLayout5(category, games, type, section, view.gamesInGridLayout5())
            "grid_game:layout_7_type_1" -> view.addOpenedCategoryLayout7(category, games, type, section, view.columnsLayout7Grid1())
            "grid_game:layout_7_type_2" -> view.addOpenedCategoryLayout7(category, games, type, section, view.columnsLayout7Grid2())
            "grid_game:with_background" -> view.addOpenedWithBackground(category, games, type, section)
            else -> view.addOpenedCategoryHorizontalScroll(category, games, type, section, view.gamesInHorizontalScrollSmall())
        }
    }

    /**
     * The lobby's games kept by the chosen filters (within a group, a game stays when it is in any
     * chosen category; a group with no choice keeps every game), in the chosen order.
     */
    private fun getGames(): List<LobbyGameInfo> {
        var games = middle.gamesRepository.lobbyGames
        ContentManaging.getFilters(middle).forEach { (group, rules) ->
            if (group == ContentManaging.TOP_TITLE_GROUP) return@forEach
            val chosen = rules.filterValues { it }.keys.mapNotNull { it.id }
            if (chosen.isNotEmpty()) games = games.filter { game -> game.categories.orEmpty().any { it in chosen } }
        }
        val order = middle.settings.mainScreenSortState.entries.firstOrNull { it.value }?.key
        return if (order == SORT_BY_NAME) games.sortedBy { it.name.lowercase() } else games
    }

    override fun categoryClicked(category: Category) {
        navigator?.openCategory(category, ArrayList(autoRearranging.getCategoryGames(category)))
    }

    override fun onMoreClicked(category: Category, games: List<LobbyGameInfo>) {
        navigator?.openCategory(category, ArrayList(games))
    }

    override fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
        navigator?.showGameDetails(gameInfo, view, SCREEN_NAME)
    }

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
        scope.launch {
            if (isFavourite) middle.gameLayer.addFavorite(gameInfo) else middle.gameLayer.removeFavorite(gameInfo)
        }
    }

    override fun onItemClick(item: AppInfo, downloadItem: DownloadItem?) {
        navigator?.openExternalApp(item.packageName)
    }

    override fun onProgressClick(item: DownloadItem) {
        navigator?.showMoreAppsScreen()
    }

    override fun promotionBannerClicked(promotionItem: PromotionItem) {
        navigator?.handlePromotionClick(promotionItem)
    }

    override fun onMoreInfoClicked(url: String) {
        navigator?.openUrlWithMode(url)
    }

    override fun promotionsMoreButtonClicked() {
        val menu = middle.lobbyRepository.menuConfig
        listOfNotNull(menu.tabBarMenuStyle, menu.verticalTabBarMenuStyle, menu.lobbyMenuStyle)
            .flatMap { it.menuContent.values }
            .firstOrNull { it.getActionType() == ActionType.OpenPromotions }
            ?.let { navigator?.openPromotion(it, true, null, true) }
    }

    override fun filterButtonClicked() {
        middle.analytics.sendEvent(Events.just("lobby_filter_click"))
    }

    override fun sortButtonClicked() {
        middle.analytics.sendEvent(Events.just("lobby_sort_click"))
    }

    override fun onMyGamesClicked() {
        navigator?.openMyGames(true, true, null, true)
    }

    companion object {
        const val SCREEN_NAME = "casino"
        const val SORT_BY_NAME = "name"
    }
}
