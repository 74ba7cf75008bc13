package com.bralevo.unified.main

import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.AppInfo
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.CategoriesSection
import com.bralevo.middle.model.config.lobby.OpenedCategorySection
import com.bralevo.middle.model.config.lobby.Section
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.common.PresenterWithGameItem
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.main.categories.gameicons.CategoryRecord
import com.bralevo.unified.main.openedcategory.gametile.GameTileType
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.navigation.GlobalNavigator
import java.util.ArrayList

/**
 * The lobby's main screen: a list of sections built from the lobby content config, one view call
 * a section type.
 */
interface MainScreenContract {

    /** The host screen's part that opens the other lobby screens the main screen leads to. */
    interface MenuActionHandler {
        fun showMoreAppsScreen()

        fun openMyGames(addToBackStack: Boolean, withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

        fun openPromotion(menuItemStyle: MenuItemWrapperStyle, addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)
    }

    /** The host screen, in the forms [GlobalNavigator] gives them. */
    interface Navigator : HeaderContract.Navigator, MenuActionHandler {
        fun showSearch(searchText: String?)

        fun forceHideLoadingView()

        fun openCategory(category: Category, games: ArrayList<LobbyGameInfo>?)

        fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, gameSource: String)

        fun openExternalApp(packageName: String)

        fun handlePromotionClick(promotionItem: PromotionItem)

        fun openUrlWithMode(url: String)
    }

    interface View {
        fun addPromotionsSection(styleId: String)
        fun addVerticalBarSection()
        fun addSearchSection(section: Section)
        fun addLineSeparatorSection(style: Style)
        fun addSortFilterSection(section: Section)
        fun addFiltersBar(section: Section)
        fun addMoreAppsSection()
        fun showUserVerificationSection(section: Section)
        fun addCategoriesSectionHorizontalScrollWithGameIcons(categoryRecords: List<CategoryRecord>, model: CategoriesSection)
        fun addCategoriesSectionType5(categories: List<Category>, section: CategoriesSection)
        fun addCategoriesSectionWithGameIcons(categoryRecords: List<CategoryRecord>, model: CategoriesSection)
        fun addCategoriesSectionBadgesVertical(categories: List<Category>, categoriesSection: CategoriesSection)
        fun addCategoriesSectionBadgesHorizontal(categories: List<Category>, section: CategoriesSection)
        fun addGamesSection(gameTileId: String)
        fun addOpenedCategoryFixedColumns(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection, expandable: Boolean)
        fun addOpenedCategoryHorizontalScroll(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection, columns: Float)
        fun addOpenedCategoryHorizontalScrollSmall(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection, expandable: Boolean, withRatio: Boolean, high: Boolean)
        fun addOpenedCategoryHorizontalScrollBig(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection, expandable: Boolean)
        fun addOpenedCategoryLayout5(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection, columns: Float)
        fun addOpenedCategoryLayout7(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection, columns: Float)
        fun addOpenedWithBackground(category: Category, games: List<LobbyGameInfo>, gameTileType: GameTileType, section: OpenedCategorySection)
        fun addFooter(withFiltersBar: Boolean)

        fun columnsLayout7Grid1(): Float
        fun columnsLayout7Grid2(): Float
        fun gamesInGridLayout5(): Float
        fun gamesInHorizontalScrollBig(): Int
        fun gamesInHorizontalScrollSmall(): Float
        fun gamesInFixedColumnsCategory(): Int

        fun updateGameList(games: List<LobbyGameInfo>)
        fun removeAllGameSectionsAndTitleSections()
        fun clearVisualState()
        fun animateAppearanceIfNeeded()
        fun applyScreenBackground(rootView: android.view.View)
        fun showMessageDialog(message: String)
    }

    interface Presenter : HeaderContract.Presenter, PresenterWithGameItem {
        fun categoryClicked(category: Category)
        fun onMoreClicked(category: Category, games: List<LobbyGameInfo>)
        fun onItemClick(item: AppInfo, downloadItem: DownloadItem?)
        fun onProgressClick(item: DownloadItem)
        fun promotionBannerClicked(promotionItem: PromotionItem)
        fun onMoreInfoClicked(url: String)
        fun promotionsMoreButtonClicked()
        fun filterButtonClicked()
        fun sortButtonClicked()
        fun onMyGamesClicked()
    }
}
