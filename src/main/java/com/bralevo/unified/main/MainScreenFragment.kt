/*
 * Builds the casino lobby screen as a stack of sections in a SectionableRecyclerAdapter, with the
 * presenter deciding which sections appear by calling this view's add, update and clear methods.
 * createPresenter creates the adapters before any view exists and restores their state from the
 * fragment arguments. onViewCreated binds the adapters to the RecyclerViews, so createPresenter
 * must already have run. onDestroyView detaches the adapters and onDestroy writes the main
 * adapter's state back into the arguments. When autoscroll-category mode is on, banners go into a
 * separate top list, and games are split into one GamesSection per top-title filter rule. Scroll
 * handlers then keep the sort-filter section's selected filter in step with the games section at
 * the top of the list.
 */
package com.bralevo.unified.main

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.AppInfo
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.CategoriesSection
import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.middle.model.config.lobby.LobbyStyles
import com.bralevo.middle.model.config.lobby.OpenedCategorySection
import com.bralevo.middle.model.config.lobby.Section
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.common.GameItemCallbackWithPresenter
import com.bralevo.unified.common.PresenterWithGameItem
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.footer.FooterCoordinatorLayout
import com.bralevo.unified.footer.FooterItemDecoration
import com.bralevo.unified.main.categories.badges.horizontal.CategoriesSectionBadgesHorizontal
import com.bralevo.unified.main.categories.badges.vertical.CategoriesSectionBadgesVertical
import com.bralevo.unified.main.categories.gameicons.CategoriesSectionWithGameIcons
import com.bralevo.unified.main.categories.gameicons.CategoryRecord
import com.bralevo.unified.main.categories.gameicons.horizontalscroll.CategoriesSectionHorizontalScroll
import com.bralevo.unified.main.categories.type5.CategoriesSectionType5
import com.bralevo.unified.main.footer.FooterSection
import com.bralevo.unified.main.gamelist.ContentManaging
import com.bralevo.unified.main.gamelist.filters.FilterDialog
import com.bralevo.unified.main.gamelist.sort.SortButtonPosition
import com.bralevo.unified.main.gamelist.sort.SortingDialog
import com.bralevo.unified.main.moreapps.AppItemView
import com.bralevo.unified.main.moreapps.OtherAppsSection
import com.bralevo.unified.main.openedcategory.fixedcolumns.CategoryHeaderSectionFixedColumns
import com.bralevo.unified.main.openedcategory.fixedcolumns.CategorySection
import com.bralevo.unified.main.openedcategory.fixedcolumns.CategoryTitleSection
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.main.openedcategory.gametile.GameItemViewFactory
import com.bralevo.unified.main.openedcategory.gametile.GameTileType
import com.bralevo.unified.main.openedcategory.horizontalscroll.GamesSectionHorizontalScroll
import com.bralevo.unified.main.promotion.BannerSection
import com.bralevo.unified.main.search.SearchSection
import com.bralevo.unified.main.sorting.ExtendedSortFiltersSection
import com.bralevo.unified.main.sorting.SortFiltersSectionClickListener
import com.bralevo.unified.main.sorting.SortingPanel
import com.bralevo.unified.main.sorting.scrollToTopWithStickySection
import com.bralevo.unified.main.verification.UserVerificationSection
import com.bralevo.unified.main.vertical.VerticalBarSection
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderView
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.InvisibleItemLayouter
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.bralevo.unified.recycler.SectionableSpanSizeLookup
import com.bralevo.unified.recycler.stickyheaders.StickyGridLayoutManager
import com.bralevo.unified.recycler.stickyheaders.TopSnappedStickyGridLayoutManager
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.getRecyclerPadding
import com.bralevo.unified.utils.extentions.parseColor
import com.bralevo.unified.view.bannerview.BannerViewListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Most contract methods build one section from a style looked up in layoutConfig and hand it to
 * adapter or topSectionsAdapter. Lookups written with `!!` throw when the configured style id is
 * missing, instead of skipping the section.
 */
class MainScreenFragment : HeaderFragment<MainScreenContract.Presenter, MainScreenContract.Navigator>(),
    MainScreenContract.View {

    /**
     * createFragment returns a fresh instance, and the base builder then applies options such as
     * noHeader to it.
     */
    class Builder : HeaderFragment.Builder<MainScreenFragment>() {
        override fun createFragment(): MainScreenFragment {
            return MainScreenFragment()
        }
    }

    /**
     * Holds the tile style id from the last addGamesSection call. It survives recreation through
     * onSaveInstanceState and onCreate, and removeAndAddGameList reuses it to rebuild the games
     * sections. It stays empty until either of those sets it.
     */
    private var gameTileId: String = ""

    /**
     * Category clicks from every categories section are forwarded to the presenter. The safe call
     * drops the click when no presenter is attached.
     */
    private val onCategoryClickListener: OnCategoryClickListener = object : OnCategoryClickListener {
        override fun onCategoryClicked(category: Category) {
            presenter?.categoryClicked(category)
        }
    }

    /**
     * Receives "more" clicks from the horizontal-scroll games sections together with the games
     * already shown, and passes both to the presenter.
     */
    private val onMoreClickListener: OnMoreClickListener = object : OnMoreClickListener {
        override fun onMoreClicked(category: Category, games: List<LobbyGameInfo>) {
            presenter?.onMoreClicked(category, games)
        }
    }

    /**
     * Search goes straight to the navigator rather than the presenter, passing the typed text,
     * which may be null.
     */
    private val onSearchListener: OnSearchListener = object : OnSearchListener {
        override fun onSearch(searchText: String?) {
            navigator.showSearch(searchText)
        }
    }

    /**
     * This second list is only made visible and given an adapter in autoscroll-category mode;
     * otherwise it is left as the layout defines it.
     */
    private lateinit var topSections: RecyclerView
    internal lateinit var recyclerView: RecyclerView

    /**
     * In autoscroll mode this is its own adapter for the top list. Otherwise createPresenter
     * assigns the same instance as adapter, so promotion and vertical-bar sections land in the
     * main games list.
     */
    private lateinit var topSectionsAdapter: SectionableRecyclerAdapter
    internal lateinit var adapter: SectionableRecyclerAdapter
    /**
     * Created in onViewCreated before the layout manager, because the manager's column count comes
     * from it. It also builds the empty games sections used by addGamesSection.
     */
    private lateinit var gameSectionHandler: GameSectionHandler
    /**
     * The lobby style map keyed by style id, assigned in createPresenter and read by almost every
     * add method.
     */
    private lateinit var layoutConfig: LobbyStyles

    /**
     * Screen-level style applied by applyScreenBackground; it can be null when the common styles
     * have no entry for the home screen.
     */
    private var homeStyle: Style? = null

    private var appBarLayout: AppBarLayout? = null

    /**
     * Child fragment tags used both to show the filter and sort dialogs and to check whether one
     * is already open. A dialog is only shown when the check finds no fragment under its tag.
     */
    private val FILTERS_TAG: String = "tag_filters"
    private val SORT_TAG: String = "tag_sort"
    private var canSuspendDialog: Boolean = false

    /**
     * Total grid span count read from resources in onViewCreated. Sections divide it by their
     * column count to get each tile's span, for example 12 / 4 = 3 spans per tile.
     */
    private var spanCount: Int = 0

    /**
     * Reads a saved adapter state from the fragment arguments. It returns null when there are no
     * arguments or the key was never written, and the adapter then starts without restored state.
     */
    private fun getAdapterState(key: String): Parcelable? {
        val bundle: Bundle? = mArguments
        if (bundle?.containsKey(key) == true) {
            return bundle.getParcelable(key)
        }
        return null
    }

    /**
     * Restores the games tile id and starts flow collectors with launchWhenStarted. Collection is
     * suspended whenever the fragment drops below STARTED and resumes when it is started again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // The empty default covers a saved bundle that lacks the key.
            gameTileId = it.getString(GAME_TILE_ID_KEY, "")
        }
        // The category-checked flow is only collected in autoscroll-category mode, whereas game
        // updates by id are collected in every mode.
        if (middle.isAutoscrollCategoryEnabled) {
            lifecycleScope.launchWhenStarted {
                middle.categoryCheckedStateFlow.collect(CategoryCheckedStateCollector(this@MainScreenFragment, this))
            }
        }
        lifecycleScope.launchWhenStarted {
            middle.gameLayer.gameUpdatedByIdFlow.collect(GameUpdatedByIdCollector(this@MainScreenFragment))
        }
    }

    /**
     * Stores the games tile id so onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(GAME_TILE_ID_KEY, gameTileId)
    }

    /**
     * Bundle keys for adapter state and the tile id, plus the content style id that gives the list
     * its padding and style.
     */
    companion object {
        /**
         * Read when createPresenter builds the separate top-sections adapter in autoscroll mode.
         */
        const val KEY_BANNER_ADAPTER_STATE = "banner_adapter_state"
        const val RECYCLER_STYLE = "view:main_screen_content_list"
        const val KEY_ADAPTER_STATE = "adapter_state"
        const val GAME_TILE_ID_KEY = "game_tile_id"

        /**
         * Builds the fragment without a header, so onCreateView inflates the inner layout variant.
         */
        fun newInstance(): MainScreenFragment {
            return Builder()
                .noHeader()
                .build()
        }
    }

    /**
     * The layout depends on noHeader. Both variants must contain the ids that onViewCreated looks
     * up with requireViewById, or that lookup throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(if (noHeader) R.layout.fragment_main_screen_inner else R.layout.fragment_main_screen, container, false)
    }

    /**
     * Saves the main adapter's state into the arguments bundle, where getAdapterState finds it the
     * next time createPresenter builds the adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.mArguments?.putParcelable(KEY_ADAPTER_STATE, adapter.saveInstanceState())
    }

    /**
     * The order matters: gameSectionHandler must exist before the layout manager asks it for the
     * column count, and the adapters made in createPresenter must exist before they are bound
     * here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gameSectionHandler = GameSectionHandler(context)
        // The enter transition is postponed, and the one-shot pre-draw action receives the view
        // and this fragment, running once just before the view is first drawn.
        postponeEnterTransition()

        OneShotPreDrawListener.add(view, MainScreenFragmentPreDrawAction(view, this))

        appBarLayout = requireViewById(R.id.main_appbar)
        topSections = requireViewById(R.id.top_sections)
        recyclerView = requireViewById(R.id.games_list)
        // In autoscroll mode the top list gets its own adapter as a single-column grid. The app
        // bar offset listener records how far the app bar has collapsed, which
        // scrollToGamesSection reads later.
        if (middle.isAutoscrollCategoryEnabled) {
            topSections.visibility = View.VISIBLE
            topSections.adapter = topSectionsAdapter
            topSections.layoutManager = GridLayoutManager(context, 1)
            appBarLayout?.addOnOffsetChangedListener(appBarOffsetChangedListener)
        }
        spanCount = resources.getInteger(R.integer.main_screen_total_span_count)
        // The sticky grid manager receives the adapter so it can ask which items are sticky
        // headers. Its span lookup also asks the adapter, so each section decides how many of the
        // columns its items occupy.
        val layoutManager = TopSnappedStickyGridLayoutManager(context, gameSectionHandler.getListColumnCount(), adapter)
        layoutManager.mSpanSizeLookup = SectionableSpanSizeLookup(adapter, layoutManager)
        layoutManager.elevateHeaders(true)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // The adapter itself listens for child views being attached to and detached from the list.
        recyclerView.addOnChildAttachStateChangeListener(adapter)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // While the user scrolls, marks the games section at the top of the list as the selected filter category
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Checking for a non-idle scroll state skips onScrolled calls made while the list
                // is idle, such as the one dispatched after a layout pass. Only scrolling in
                // progress moves the selected filter.
                if (middle.isAutoscrollCategoryEnabled && !middle.isAutoscrollCategoryPause) {
                    if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        val stickyLayoutManager = recyclerView.layoutManager as TopSnappedStickyGridLayoutManager
                        // The `as?` cast yields null whenever the first fully visible item belongs
                        // to a section that is not a GamesSection, and then nothing changes.
                        val gamesSection = adapter.getViewType(
                            stickyLayoutManager.findFirstCompletelyVisibleItemPosition()
                        ) as? GamesSection
                        if (gamesSection != null) {
                            // Returning when the filter is already selected avoids rebinding the
                            // sort-filter views on every scrolled pixel.
                            if (middle.sortFiltersSectionState.tagFilterCategorySelected == gamesSection.filterId) return
                            adapter.findSection(ExtendedSortFiltersSection::class)?.let { sortFiltersSection ->
                                val itemPosition = adapter.getSectionPosition(sortFiltersSection)
                                // The sort-filter section can appear twice: as its in-list holder
                                // and as the sticky copy held by the layout manager. Each present
                                // holder is rebound with an empty payload list so it redraws with
                                // the new selection.
                                recyclerView.findViewHolderForAdapterPosition(itemPosition)?.let { viewHolder ->
                                    middle.sortFiltersSectionState.tagFilterCategorySelected = gamesSection.filterId
                                    adapter.onBindViewHolder(viewHolder as BaseViewHolder, itemPosition, mutableListOf())
                                }
                                val holder = stickyLayoutManager.currentStickyViewHolder
                                if (holder != null) {
                                    middle.sortFiltersSectionState.tagFilterCategorySelected = gamesSection.filterId
                                    adapter.onBindViewHolder(holder as BaseViewHolder, itemPosition, mutableListOf())
                                }
                            }
                        }
                    }
                }
            }
        })
        // Only the logo mode is added to the header.
        headerView.addMode(HeaderView.MODE_LOGO)

        // Styling happens only when the main element style exists. The list and the top sections
        // share the recycler content style, and the top sections get no bottom padding.
        layoutConfig["screen_main_element:main"]?.let { style ->
            view.applyBasicStyle(style)
            view.applyBackground(middle.repository.styles["navigation_bar:navigation"])
            val recyclerStyle = getRecyclerStyle()
            recyclerView.applyBasicStyle(recyclerStyle, 0)
            topSections.applyBasicStyle(recyclerStyle, paddingBottom = 0)
        }
        // Any sort or filter dialog already present in the child fragment manager under its tag is
        // passed to the layout listener; either one may be null.
        val globalLayoutListener = SortLayoutListener(
                view,
                this,
                childFragmentManager.findFragmentByTag(SORT_TAG) as? SortingDialog,
                childFragmentManager.findFragmentByTag(FILTERS_TAG) as? FilterDialog
        )
        view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Loads the rise-up layout animation and rebinds all items through notifyDataSetChanged, so
     * the scheduled animation plays on the next layout. The list must have an adapter, or the `!!`
     * throws.
     */
    fun runLayoutAnimation(recyclerView: RecyclerView) {
        val controller: LayoutAnimationController? = AnimationUtils.loadLayoutAnimation(
                recyclerView.context,
                R.anim.layout_animation_rise_up
        )
        recyclerView.layoutAnimation = controller
        recyclerView.adapter!!.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Fixed values that identify this screen to the HeaderFragment base: scope, config type,
     * analytics screen name and menu action.
     */
    override val fragmentScope: FragmentScope
        get() = FragmentScope.CASINO

    override val configType: String
        get() = "screen_home:home"

    override val screenName: String
        get() = "casino"

    override val action: ActionType
        get() = ActionType.Home

    /**
     * Refreshes the category buttons in the sort-filter section each time the fragment becomes
     * visible.
     */
    override fun onStart() {
        super<HeaderFragment>.onStart()
        updateSections()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the scroll listener added in onViewCreated, which captures this fragment; the
        // next onViewCreated adds a new one.
        recyclerView.clearOnScrollListeners()
        // The adapters outlive the view: they are built in createPresenter and saved in onDestroy.
        // Detaching them here lets the old RecyclerViews and their holders be released.
        recyclerView.adapter = null
        topSections.adapter = null
    }

    /**
     * Hides any loading view the navigator may still show once the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        navigator.forceHideLoadingView()
    }

    /**
     * Scrolls the list to the top and expands the app bar. In active autoscroll mode it first
     * marks the filter of the games section returned by findGameSection as selected. Both
     * sort-filter holders are rebound in the same way as in the scroll listener, because the
     * programmatic scroll does not update them.
     */
    override fun scrollContentUp() {
        if (middle.isAutoscrollCategoryEnabled && !middle.isAutoscrollCategoryPause) {
            adapter.findGameSection()?.let { gamesSection ->
                if (middle.sortFiltersSectionState.tagFilterCategorySelected != gamesSection.filterId) {
                    val layoutManager = recyclerView.layoutManager as TopSnappedStickyGridLayoutManager
                    adapter.findSection(ExtendedSortFiltersSection::class)?.let { sortFiltersSection ->
                        val itemPosition = adapter.getSectionPosition(sortFiltersSection)
                        recyclerView.findViewHolderForAdapterPosition(itemPosition)?.let { viewHolder ->
                            middle.sortFiltersSectionState.tagFilterCategorySelected = gamesSection.filterId
                            adapter.onBindViewHolder(viewHolder as BaseViewHolder, itemPosition, mutableListOf())
                        }
                        val holder = layoutManager.currentStickyViewHolder
                        if (holder != null) {
                            middle.sortFiltersSectionState.tagFilterCategorySelected = gamesSection.filterId
                            adapter.onBindViewHolder(holder as BaseViewHolder, itemPosition, mutableListOf())
                        }
                    }
                }
            }
        }
        forceScrollUp()
    }

    /**
     * Scrolls to the games section whose filter id matches the category, and does nothing when no
     * such section exists. A non-zero app bar offset means the bar is partly collapsed, so it is
     * collapsed fully without animation first. The first games section uses scrollContentUp
     * instead.
     */
    fun scrollToGamesSection(category: String) {
        if (dyScrollOffset != 0) {
            appBarLayout?.setExpanded(false, false)
        }
        adapter.findGameSection(category)?.also { itSection ->
            val pos = adapter.getSectionPosition(itSection)
            if (adapter.isGameSectionFirstInTheList(itSection)) {
                scrollContentUp()
            } else {
                recyclerView.scrollToPosition(pos)
                // The sticky header height is 0 or null when no sticky holder is attached yet; the
                // fallback measures the first sticky view the adapter can find.
                var headerHeight: Int? = (recyclerView.layoutManager as StickyGridLayoutManager).currentStickyViewHolder?.itemView?.height
                if (headerHeight == 0 || headerHeight == null) {
                    headerHeight = adapter.getViewHolderForFirstAvailableStickyView(
                        recyclerView
                    )?.itemView?.height
                }
                // The correction waits 100 ms for the scrollToPosition layout to finish, then
                // scrolls by padding minus header height. For example, padding 16 and header 48
                // give scrollBy(0, -32), which moves the section out from under the sticky header.
                // With no header found the expression gives padding + 1.
                recyclerView.postDelayed(object : Runnable {
                    override fun run() {
                        recyclerView.scrollBy(0, getRecyclerPadding(requireContext(), getRecyclerStyle()) + (headerHeight ?: -1) * -1)
                    }
                }, 100)
            }
        }
    }

    /**
     * The rise-up animation runs only the first time the screen is shown.
     */
    override fun animateAppearanceIfNeeded() {
        if (isFirstShown) {
            runLayoutAnimation(recyclerView)
        }
    }

    /**
     * Appends the more-apps section as non-sticky. Item and download-progress clicks are forwarded
     * to the presenter.
     */
    override fun addMoreAppsSection() {
        adapter.addSection(
            OtherAppsSection(
                context,
                middle.moreAppsModel,
                object : AppItemView.OnItemClickListener {
                    override fun onItemClick(item: AppInfo, downloadItem: DownloadItem?) {
                        presenter!!.onItemClick(item, downloadItem)
                    }

                    override fun onProgressClick(item: DownloadItem) {
                        presenter!!.onProgressClick(item)
                    }
                },
                middle.lobbyRepository.styles["other_apps:other_apps_"]
            ),
            false
        )
    }

    /**
     * Banners go into topSectionsAdapter, which is the main adapter unless autoscroll mode is on.
     * The horizontal padding comes from the recycler style, and banner, more-info and more-button
     * actions are forwarded to the presenter.
     */
    override fun addPromotionsSection(styleId: String) {
        topSectionsAdapter.addSection(
            BannerSection(
                context,
                styleId,
                middle,
                getRecyclerPadding(requireContext(), getRecyclerStyle()),
                middle.analytics,
                object : BannerViewListener {
                    override fun bannerSelected(promotionItem: PromotionItem) {
                        presenter?.promotionBannerClicked(promotionItem)
                    }

                    override fun onMoreInfoClicked(url: String) {
                        presenter?.onMoreInfoClicked(url)
                    }

                    override fun promotionsMoreButtonClicked() {
                        presenter?.promotionsMoreButtonClicked()
                    }
                }
            ),
            false
        )
    }

    /**
     * Like promotions, this lands in the top list only in autoscroll mode.
     */
    override fun addVerticalBarSection() {
        topSectionsAdapter.addSection(
            VerticalBarSection(context)
        )
    }

    /**
     * The section is added only when its style exists. A click sends an analytics event, then
     * builds the verification intent and starts the activity inside withContext on the IO
     * dispatcher. Any exception from either step is logged and a progress dialog with the
     * connection error text is shown.
     */
    override fun showUserVerificationSection(section: Section) {
        layoutConfig[section.styleId]?.also { style ->
            adapter.addSection(
                UserVerificationSection(context, lifecycle, middle.userVerificationHelper, style) {
                    middle.analytics.sendEvent(
                        Events.just("lobby_notification_click")
                    )
                    val ioContext = Dispatchers.IO + Job()
                    lifecycleScope.launch(EmptyCoroutineContext) {
                        withContext(ioContext) {
                            try {
                                val intent = middle.buildUserVerificationIntent()
                                startActivity(intent)
                                stopProgressDialog()
                            } catch (e: Exception) {
                                Logger.e(e)
                                showProgressDialog(R.string.player_services_connection_error)
                            }
                        }
                    }
                },
                section.isSticky
            )
        }
    }

    /**
     * The search section requires its style; a missing style id throws.
     */
    override fun addSearchSection(section: Section) {
        val style = layoutConfig[section.styleId]!!
        adapter.addSection(
            SearchSection(
                context,
                onSearchListener,
                style
            ),
            section.isSticky
        )
    }

    /**
     * Separators are never sticky.
     */
    override fun addLineSeparatorSection(style: Style) {
        adapter.addSection(
            LineSeparatorSection(
                context,
                style
            ),
            false
        )
    }

    /**
     * The number of visible columns comes from resources. The login state is passed in when the
     * section is created, so a later login change is not reflected in this instance.
     */
    override fun addCategoriesSectionHorizontalScrollWithGameIcons(
        categoryRecords: List<CategoryRecord>,
        model: CategoriesSection
    ) {
        adapter.addSection(
            CategoriesSectionHorizontalScroll(
                context,
                categoryRecords,
                resources.getInteger(R.integer.sections_horizontal_scroll_with_game_icons_columns),
                layoutConfig[model.styleId]!!,
                middle.userService.userState.isLoggedIn
            ).also {
                it.categoryClickListener = onCategoryClickListener
            },
            model.isSticky
        )
    }

    /**
     * This variant always uses the fixed categories_menu_layout_5 style rather than the section's
     * styleId, and that style may be null.
     */
    override fun addCategoriesSectionType5(categories: List<Category>, section: CategoriesSection) {
        adapter.addSection(
            CategoriesSectionType5(
                context,
                categories,
                onCategoryClickListener,
                layoutConfig["grid_game:categories_menu_layout_5"]
            ),
            section.isSticky
        )
    }

    /**
     * Splits the records into a first row and the rest, with each row's tile span equal to
     * spanCount divided by that row's columns. For example, 7 records with 4 first-row and 3
     * other-row columns on 12 spans give a section of 4 records at span 3, then one of 3 records
     * at span 4. A trailing new line closes the block.
     */
    override fun addCategoriesSectionWithGameIcons(
        categoryRecords: List<CategoryRecord>,
        model: CategoriesSection
    ) {
        val firstRowColumns = resources.getInteger(R.integer.sections_with_game_icons_first_row_columns)
        val otherRowsColumns = resources.getInteger(R.integer.sections_with_game_icons_other_rows_columns)
        // subList returns a view of the caller's list; toMutableList below hands each section its
        // own copy.
        val firstRow = if (categoryRecords.size > firstRowColumns) categoryRecords.subList(0, firstRowColumns) else categoryRecords
        val layoutStyle = layoutConfig[model.styleId]!!
        adapter.addSection(
            CategoriesSectionWithGameIcons(
                context,
                firstRow.toMutableList(),
                spanCount / firstRowColumns,
                layoutStyle,
                onCategoryClickListener,
                middle.userService.userState.isLoggedIn
            ),
            model.isSticky
        )
        if (categoryRecords.size > firstRowColumns) {
            val secondRow = categoryRecords.subList(firstRowColumns, categoryRecords.size)
            adapter.addSection(
                CategoriesSectionWithGameIcons(
                    context,
                    secondRow.toMutableList(),
                    spanCount / otherRowsColumns,
                    layoutStyle,
                    onCategoryClickListener,
                    middle.userService.userState.isLoggedIn
                ),
                model.isSticky
            )
        }
        adapter.addNewLine(context)
    }

    /**
     * The style lookup may be null here, but the styleId itself is required and throws when
     * absent.
     */
    override fun addCategoriesSectionBadgesVertical(
        categories: List<Category>,
        categoriesSection: CategoriesSection
    ) {
        adapter.addSection(
            CategoriesSectionBadgesVertical(
                context,
                categories,
                layoutConfig[categoriesSection.styleId],
                categoriesSection.styleId!!,
                onCategoryClickListener
            ),
            categoriesSection.isSticky
        )
    }

    /**
     * When the style is missing, `?: return` leaves the method before the section is constructed,
     * so nothing is added.
     */
    override fun addSortFilterSection(section: Section) {
        adapter.addSection(
            ExtendedSortFiltersSection(
                context,
                middle,
                layoutConfig[section.styleId] ?: return,
                lifecycleScope,
                sortFiltersSectionClickListener,
                getRecyclerStyle()
            ),
            section.isSticky
        )
    }

    override fun addCategoriesSectionBadgesHorizontal(
        categories: List<Category>,
        section: CategoriesSection
    ) {
        val layoutStyle = layoutConfig[section.styleId]!!
        adapter.addSection(
            CategoriesSectionBadgesHorizontal(
                context,
                categories,
                layoutStyle,
                onCategoryClickListener
            ),
            section.isSticky
        )
    }

    /**
     * Records the tile id and creates empty games sections; updateGameList fills them later. A
     * tile id missing from the styles falls back to a default Style. There are three layouts:
     * paused autoscroll gives one section after the sort filters, active autoscroll gives one
     * section per top-title filter rule, and otherwise one section is appended.
     */
    override fun addGamesSection(gameTileId: String) {
        this.gameTileId = gameTileId
        val style = middle.lobbyRepository.styles.getOrElse(gameTileId) { Style() }
        if (middle.isAutoscrollCategoryEnabled) {
            if (middle.isAutoscrollCategoryPause) {
                adapter.addSectionAfterSortFilterSection(
                    gameSectionHandler.createGamesSectionWithData(
                        style,
                        emptyList(),
                        middle,
                        GameItemCallbackWithPresenter(presenter as PresenterWithGameItem)
                    )
                )
            } else {
                val styleSortFilter = layoutConfig["sort_filters_search:sort_filters_search_"]
                // This is the insertion offset after the sort-filter section, and it grows with
                // each inserted section so the order is kept. With rules A, B and C it gives A
                // games at 0, B title at 1, B games at 2, C title at 3 and C games at 4. When no
                // sort-filter style exists, titles are skipped and the games use 0, 1 and 2.
                var categoryRecord = 0
                var isFilterSettings = false
                // The selection flag of each rule is ignored, so every rule gets a games section,
                // in the map's iteration order. A missing filter group adds no games sections at
                // all.
                ContentManaging.getFilters(middle)["LOBBY_FILTER_TOP_TITTLE"]
                    ?.forEach { (rule, _) ->
                        // A title precedes every games section except the first one
                        if (isFilterSettings) {
                            if (styleSortFilter != null) {
                                adapter.addSectionAfterSortFilterSection(
                                    CategoryTitleSection(
                                        requireContext(),
                                        middle,
                                        styleSortFilter,
                                        rule.id,
                                        ), categoryRecord
                                )
                                categoryRecord++
                            }
                        }
                        adapter.addSectionAfterSortFilterSection(
                            gameSectionHandler.createGamesSectionWithData(
                                style,
                                emptyList(),
                                middle,
                                GameItemCallbackWithPresenter(presenter as PresenterWithGameItem),
                                rule.id
                            ), categoryRecord
                        )
                        isFilterSettings = true
                        categoryRecord++
                    }
            }
        } else {
            adapter.addSection(
                gameSectionHandler.createGamesSectionWithData(
                    style,
                    emptyList(),
                    middle,
                    GameItemCallbackWithPresenter(presenter as PresenterWithGameItem)
                )
            )
        }
    }

    /**
     * Builds a row from a header, a category tile and a games section; the tile and the games each
     * span spanCount / columns. With 12 spans and 4 columns, the category tile takes 3 spans and
     * each game 3, which matches gamesInFixedColumnsCategory returning 3. The more button shows
     * only when expandable.
     */
    override fun addOpenedCategoryFixedColumns(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection,
        expandable: Boolean
    ) {
        val columns = resources.getInteger(R.integer.opened_category_fixed_columns_type_columns)
        val sectionWidth = spanCount / columns
        val layoutStyle = layoutConfig[section.styleId]!!

        val categoryHeaderSectionFixedColumns =
            CategoryHeaderSectionFixedColumns(
                context,
                category,
                onCategoryClickListener,
                layoutStyle
            )
        categoryHeaderSectionFixedColumns.moreButtonVisibility = if (expandable) View.VISIBLE else View.GONE
        adapter.addSection(categoryHeaderSectionFixedColumns, section.isSticky)

        // The header style must contain a category_tile content style, or this throws.
        val categoryStyle = layoutStyle.getContentStyle("tile_category:category_tile")!!
        val categorySection =
            CategorySection(context, category, categoryStyle, onCategoryClickListener)
        categorySection.spanSize = sectionWidth
        adapter.addSection(categorySection, section.isSticky)

        val style = layoutConfig[section.tileId]!!
        val contentSection = GamesSection(
            context,
            middle,
            games.toMutableList(),
            GameItemCallbackWithPresenter(presenter as PresenterWithGameItem),
            style,
            section.gridId!!
        )
        contentSection.spanSize = sectionWidth
        contentSection.setType(gameTileType.defaultIconType)
        adapter.addSection(contentSection, section.isSticky)
        adapter.addNewLine(context)
    }

    /**
     * Returns null when the main element style or its list content style is absent; callers pass
     * that null on to the padding and styling helpers.
     */
    private fun getRecyclerStyle(): Style? {
        return layoutConfig["screen_main_element:main"]?.getContentStyle(
            RECYCLER_STYLE
        )
    }

    /**
     * Reports the flag to the base class; nothing else in this class changes it from false.
     */
    override fun fragmentCanSuspendDialog(): Boolean {
        return canSuspendDialog
    }

    /**
     * Column counts kept as string resources so they can be fractional; a value that is not
     * numeric makes toFloat throw NumberFormatException.
     */
    override fun columnsLayout7Grid1(): Float {
        return resources.getString(R.string.open_category_layout_7_type_1_columns).toFloat()
    }

    override fun columnsLayout7Grid2(): Float {
        return resources.getString(R.string.open_category_layout_7_type_2_columns).toFloat()
    }

    override fun gamesInGridLayout5(): Float {
        return resources.getString(R.string.open_category_layout_5).toFloat()
    }

    override fun gamesInHorizontalScrollBig(): Int {
        return resources.getInteger(R.integer.opened_category_horizontal_scroll_big_columns)
    }

    override fun gamesInHorizontalScrollSmall(): Float {
        return resources.getString(R.string.opened_category_horizontal_scroll_small_columns).toFloat()
    }

    /**
     * Used for the fixed-columns row, where addOpenedCategoryFixedColumns lays out the full column
     * count including the category tile.
     */
    override fun gamesInFixedColumnsCategory(): Int {
        return resources.getInteger(R.integer.opened_category_fixed_columns_type_columns) - 1
        //-1 is for category title
    }

    /**
     * Horizontally scrolling category with the column count chosen by the caller. "More" clicks
     * and game clicks are wired before the section is added.
     */
    override fun addOpenedCategoryHorizontalScroll(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection,
        columns: Float
    ) {
        val gameItemViewFactory = GameItemViewFactory.Provider.instance.getFactory(gameTileType)
        val headerStyle = layoutConfig[section.styleId]!!
        val tileStyle = layoutConfig[section.tileId]!!
        val gameSection = GamesSectionHorizontalScroll(
            context,
            middle,
            category,
            games,
            gameItemViewFactory,
            columns,
            headerStyle,
            tileStyle,
            section.gridId!!
        )
        gameSection.setMoreClickListener(onMoreClickListener)
        gameSection.setGameClickListener(GameItemCallbackWithPresenter(presenter as PresenterWithGameItem))
        gameSection.setType(gameTileType.defaultIconType)
        adapter.addSection(gameSection, section.isSticky)
    }

    /**
     * Columns depend on whether the device is 3x4, and withRatio replaces them with the separate
     * ice value. The icon type object has isEquilateral set from resources before it is passed on,
     * and the more button shows only when expandable.
     */
    override fun addOpenedCategoryHorizontalScrollSmall(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection,
        expandable: Boolean,
        withRatio: Boolean,
        high: Boolean
    ) {

        val columns = if (AndroidUtils.is3x4Device(requireContext())) {
            resources.getString(R.string.opened_category_horizontal_scroll_small_columns_3x4).toFloat()
        } else {
            resources.getString(R.string.opened_category_horizontal_scroll_small_columns).toFloat()
        }

        val columns2 = if (withRatio) {
            resources.getString(R.string.opened_category_horizontal_scroll_small_columns_ice).toFloat()
        } else {
            columns
        }

        val gameItemViewFactory = GameItemViewFactory.Provider.instance.getFactory(gameTileType)
        val headerStyle = layoutConfig[section.styleId]!!
        val tileStyle = layoutConfig[section.tileId]!!
        val gameSection = GamesSectionHorizontalScroll(
            context,
            middle,
            category,
            games,
            gameItemViewFactory,
            columns2,
            headerStyle,
            tileStyle,
            section.gridId!!
        )
        gameSection.high = high
        gameSection.setMoreClickListener(onMoreClickListener)
        gameSection.setGameClickListener(GameItemCallbackWithPresenter(presenter as PresenterWithGameItem))
        gameSection.moreButtonVisibility = if (expandable) View.VISIBLE else View.GONE

        val type = gameTileType.defaultIconType.also {
            it.isEquilateral = resources.getBoolean(R.bool.gameEquilateralIconTile)
        }
        gameSection.setType(type)
        adapter.addSection(gameSection, section.isSticky)
    }

    /**
     * The integer column resource is converted to a float for the shared horizontal-scroll
     * section.
     */
    override fun addOpenedCategoryHorizontalScrollBig(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection,
        expandable: Boolean
    ) {
        val columns = resources.getInteger(R.integer.opened_category_horizontal_scroll_big_columns)
        val gameItemViewFactory = GameItemViewFactory.Provider.instance.getFactory(gameTileType)
        val headerStyle = layoutConfig[section.styleId]!!
        val tileStyle = layoutConfig[section.tileId]!!
        val gameSection = GamesSectionHorizontalScroll(
            context,
            middle,
            category,
            games,
            gameItemViewFactory,
            columns.toFloat(),
            headerStyle,
            tileStyle,
            section.gridId!!
        )
        gameSection.setMoreClickListener(onMoreClickListener)
        gameSection.setGameClickListener(GameItemCallbackWithPresenter(presenter as PresenterWithGameItem))
        gameSection.setType(gameTileType.defaultIconType)
        gameSection.moreButtonVisibility = if (expandable) View.VISIBLE else View.GONE
        adapter.addSection(gameSection, section.isSticky)
    }

    /**
     * The more button shows only when there are more games than columns. For example, 5 games with
     * 4.5 columns show it and 4 games hide it. A dedicated layout replaces the section's default
     * one.
     */
    override fun addOpenedCategoryLayout5(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection,
        columns: Float
    ) {
        val gameItemViewFactory = GameItemViewFactory.Provider.instance.getFactory(gameTileType)
        val headerStyle = layoutConfig[section.styleId]!!
        val tileStyle = layoutConfig[section.tileId]!!
        val gameSection = GamesSectionHorizontalScroll(
            context,
            middle,
            category,
            games,
            gameItemViewFactory,
            columns,
            headerStyle,
            tileStyle,
            section.gridId!!
        )
        gameSection.setMoreClickListener(onMoreClickListener)
        gameSection.setGameClickListener(GameItemCallbackWithPresenter(presenter as PresenterWithGameItem))

        val type = gameTileType.defaultIconType.also {
            it.isEquilateral = resources.getBoolean(R.bool.gameEquilateralIconTile)
        }
        gameSection.setType(type)
        gameSection.layoutId = R.layout.view_openedcategory_section_horizontal
        gameSection.moreButtonVisibility = if (games.size > columns) View.VISIBLE else View.GONE
        adapter.addSection(gameSection, section.isSticky)
    }

    /**
     * Same as layout 5 but with the layout 7 view, and without setting isEquilateral on the icon
     * type.
     */
    override fun addOpenedCategoryLayout7(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection,
        columns: Float
    ) {
        val gameItemViewFactory = GameItemViewFactory.Provider.instance.getFactory(gameTileType)
        val headerStyle = layoutConfig[section.styleId]!!
        val tileStyle = layoutConfig[section.tileId]!!
        val gameSection = GamesSectionHorizontalScroll(
            context,
            middle,
            category,
            games,
            gameItemViewFactory,
            columns,
            headerStyle,
            tileStyle,
            section.gridId!!
        )
        gameSection.setMoreClickListener(onMoreClickListener)
        gameSection.setGameClickListener(GameItemCallbackWithPresenter(presenter as PresenterWithGameItem))
        gameSection.setType(gameTileType.defaultIconType)
        gameSection.layoutId = R.layout.view_openedcategory_section_horizontal_layout_7
        gameSection.moreButtonVisibility = if (games.size > columns) View.VISIBLE else View.GONE
        adapter.addSection(gameSection, section.isSticky)
    }

    /**
     * Uses the small horizontal-scroll column count and the layout with a background. The more
     * button is decided by game count as in layout 5.
     */
    override fun addOpenedWithBackground(
        category: Category,
        games: List<LobbyGameInfo>,
        gameTileType: GameTileType,
        section: OpenedCategorySection
    ) {
        val columns = resources.getString(R.string.opened_category_horizontal_scroll_small_columns).toFloat()
        val gameItemViewFactory = GameItemViewFactory.Provider.instance.getFactory(gameTileType)
        val headerStyle = layoutConfig[section.styleId]!!
        val tileStyle = layoutConfig[section.tileId]!!
        val gameSection = GamesSectionHorizontalScroll(
            context,
            middle,
            category,
            games,
            gameItemViewFactory,
            columns,
            headerStyle,
            tileStyle,
            section.gridId!!
        )
        gameSection.layoutId = R.layout.view_openedcategory_section_horizontal_with_background
        gameSection.setMoreClickListener(onMoreClickListener)
        gameSection.setGameClickListener(GameItemCallbackWithPresenter(presenter as PresenterWithGameItem))
        gameSection.setType(gameTileType.defaultIconType)
        gameSection.moreButtonVisibility = if (games.size > columns) View.VISIBLE else View.GONE
        adapter.addSection(gameSection, section.isSticky)
    }

    /**
     * The order matters: the games and title sections are rebuilt from the saved tile id first, so
     * updateGameList can find them by filter id.
     */
    fun removeAndAddGameList(gameList: List<LobbyGameInfo>) {
        removeAllGameSectionsAndTitleSections()
        addGamesSection(gameTileId)
        updateGameList(gameList)
    }

    override fun removeAllGameSectionsAndTitleSections() {
        adapter.removeAllGameSectionsAndTitleSections()
    }

    /**
     * When the filters bar is shown, the footer is padded by two dimensions, the 40dp one and the
     * filter bar height; otherwise by 0. The footer counts as allowed when the configuration gives
     * no answer.
     */
    override fun addFooter(withFiltersBar: Boolean) {
        val filterBarHeight: Int = if (withFiltersBar) {
            requireContext().resources.getDimensionPixelOffset(R.dimen.phone_40dp_h) +
                requireContext().resources.getDimensionPixelOffset(R.dimen.filter_bar_height)
        } else {
            0
        }
        adapter.addSection(FooterSection(context, filterBarHeight) {
            isFooterAllowedByConfigs() ?: true
        }, isSticky = false)

        // This local app bar shadows the field. With a footer coordinator layout present the app
        // bar is required, or the `!!` throws; without one, a decoration is added only when the
        // app bar exists.
        val appBarLayout = findViewById(R.id.main_appbar) as AppBarLayout?
        val coordinatorLayout = findViewById(R.id.footer_coordinator_layout) as FooterCoordinatorLayout?
        if (coordinatorLayout != null) {
            coordinatorLayout.setDependantChildView(recyclerView)
            coordinatorLayout.setDependency(appBarLayout!!)
            recyclerView.addItemDecoration(
                FooterItemDecoration(
                    appBarLayout,
                    coordinatorLayout = true
                )
            )
        } else if (appBarLayout != null) {
            recyclerView.addItemDecoration(FooterItemDecoration(appBarLayout))
        }
    }

    /**
     * Setting the same adapter again makes the RecyclerView drop its current child views and lay
     * out again from the emptied adapter. The top sections are cleared separately only in
     * autoscroll mode, because otherwise they share the adapter just cleared.
     */
    override fun clearVisualState() {
        adapter.clearSections()
        recyclerView.adapter = adapter
        if (middle.isAutoscrollCategoryEnabled) {
            topSectionsAdapter.clearSections()
        }
    }

    /**
     * Shows the message through the shared dialogs under a fixed tag, with null as the last
     * argument.
     */
    override fun showMessageDialog(message: String) {
        middle.lobby.commonDialogs.showMessageDialog(
            requireActivity(),
            "mainScreenMessage",
            28,
            message,
            null
        )
    }

    /**
     * Applies the home style to the given root and sets this fragment's view background from the
     * navigation bar colour. Both steps are independent, so either can run without the other.
     */
    override fun applyScreenBackground(rootView: View) {
        rootView.applyBasicStyle(homeStyle)
        mView?.setBackgroundColor(
            parseColor(
                middle.lobbyRepository.styles["navigation_bar:navigation"]?.backgroundColor
            )
        )
    }

    /**
     * The sorting panel is styled and shown only when its style exists, but its click handlers are
     * set either way. Each handler opens its dialog only when neither the filter dialog nor the
     * sort dialog is present, so at most one of them is open at a time.
     */
    override fun addFiltersBar(section: Section) {
        mView?.also { view ->
            val style = middle.lobbyRepository.styles[section.styleId ?: ""]
            val sortingPanel =
                view.findViewById<SortingPanel>(
                    R.id.sorting_panel
                )
            if (null != style) {
                sortingPanel.applyStyles(style)
                sortingPanel.visibility = View.VISIBLE
            }
            sortingPanel
                .filtersView
                .setOnClickListener {
                    val fragmentManager: FragmentManager = this.childFragmentManager
                    if (null == fragmentManager.findFragmentByTag(FILTERS_TAG)
                        && null == fragmentManager.findFragmentByTag(SORT_TAG)
                    ) {
                            FilterDialog.getInstance(
                                FilterDialogSelectionCallback(sortingPanel),
                                FilterDialogDismissCallback(this),
                                "casino"
                            )
                            .show(
                                fragmentManager,
                                FILTERS_TAG
                            )
                        presenter?.filterButtonClicked()
                    }
                }
            sortingPanel
                .sortView
                .setOnClickListener {
                    val fragmentManager: FragmentManager = this.childFragmentManager
                    if (null == fragmentManager.findFragmentByTag(FILTERS_TAG)
                        && null == fragmentManager.findFragmentByTag(SORT_TAG)
                    ) {
                            SortingDialog.getInstance(
                                SortingPanelSortCallback(sortingPanel),
                                SortingDialogDismissCallback(this),
                                SortButtonPosition.BOTTOM,
                                "casino"
                            )
                            .show(
                                fragmentManager,
                                SORT_TAG
                            )
                        presenter?.sortButtonClicked()
                    }
                }
        }
    }

    /**
     * Opens the sort dialog anchored for the top container. Unlike the filters bar, this checks
     * only the sort tag.
     */
    fun showSortingDialog(sortView: View) {
        val fragmentManager = this.childFragmentManager
        if (null == fragmentManager.findFragmentByTag(SORT_TAG)) {
                SortingDialog.getInstance(
                    SortingDialogSortViewCallback(sortView),
                    SortingDialogDismissCallback(this),
                    SortButtonPosition.TOP_CONTAINER,
                    "casino"
                )
                .show(
                    fragmentManager,
                    SORT_TAG
                )
            presenter?.sortButtonClicked()
        }
    }

    /**
     * With active autoscroll, games are grouped by filter id and each games section receives its
     * group; a section without a group keeps its old data. In the other modes the single games
     * section gets all games.
     */
    override fun updateGameList(games: List<LobbyGameInfo>) {
        if (middle.isAutoscrollCategoryEnabled) {
            if (middle.isAutoscrollCategoryPause) {
                adapter.findGameSection()?.setData(games)
            } else {
                val groupedGames = ContentManaging.groupedGamesByFilters(
                    games,
                    middle,
                )
                ContentManaging.getFilters(middle)["LOBBY_FILTER_TOP_TITTLE"]
                    ?.entries?.forEach { entry ->
                    val gamesSection = adapter.findGameSection(entry.key.id)
                    if (gamesSection != null) {
                        groupedGames[entry.key.id]?.let { gamesSection.setData(it) }
                    }
                }
            }
        } else {
            val gamesSection = adapter.findGameSection()
            val position: Int? = gamesSection?.let { adapter.getSectionPosition(it) }
            val searchPosition: Int =
                (recyclerView.layoutManager as StickyGridLayoutManager).findFirstVisibleItemPosition()
            gamesSection?.setData(games)
            // If the user had scrolled to or past the games section, the list jumps back to the
            // item just before it. For example, with the section at 5 and the first visible item
            // at 9, it scrolls to 4.
            if (position != null && searchPosition >= position) {
                recyclerView.scrollToPosition(position.minus(1))
            }
        }
    }

    /**
     * AppBarLayout reports 0 when fully expanded and a negative offset as it collapses. The
     * listener that updates this value is only registered in autoscroll mode, so otherwise it
     * stays 0.
     */
    private var dyScrollOffset = 0
    private val appBarOffsetChangedListener: AppBarLayout.OnOffsetChangedListener =
        object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                dyScrollOffset = offset
            }
        }

    /**
     * Only a sort-filter holder that is currently attached is refreshed; the cast assumes that
     * section always binds its own holder type.
     */
    private fun updateSections() {
        val section: ExtendedSortFiltersSection? =
            adapter.findSection(ExtendedSortFiltersSection::class)
        if (section != null) {
            val itemPosition: Int = adapter.getSectionPosition(section)
            val holder = recyclerView.findViewHolderForAdapterPosition(itemPosition)
            if (holder != null) {
                (holder as ExtendedSortFiltersSection.ExtendedSortFiltersSectionViewHolder)
                    .addCategories(section.buttonStyle)
            }
        }
    }

    /**
     * Runs before onViewCreated and creates both adapters from any state saved in the arguments.
     * The styles are loaded here, so the add methods can use them as soon as the presenter starts
     * calling them.
     */
    override fun createPresenter(savedInstanceState: Bundle?): MainScreenContract.Presenter {
        adapter = SectionableRecyclerAdapter(
            InvisibleItemLayouter(),
            getAdapterState(KEY_ADAPTER_STATE)
        )
        topSectionsAdapter =
            if (middle.isAutoscrollCategoryEnabled) {
                SectionableRecyclerAdapter(
                    InvisibleItemLayouter(),
                    getAdapterState(KEY_BANNER_ADAPTER_STATE)
                )
            } else {
                adapter
            }
        layoutConfig = middle.lobbyRepository.styles
        homeStyle = (middle.lobbyRepository.commonStyles.getConfigStyle("screen_home:home"))
        return MainScreenPresenter(
            this,
            navigator,
            middle,
            lifecycleScope
        )
    }

    /**
     * Handles buttons inside the in-list sort-filter section. The filter dialog is opened with no
     * selection callback as its first argument, and results go through a callback that also
     * receives the section's title updater.
     */
    private val sortFiltersSectionClickListener: SortFiltersSectionClickListener =
        object : SortFiltersSectionClickListener {
            override fun onFiltersClick(selectedFilterCallback: (String?) -> Unit) {
                val fragmentManager: FragmentManager = childFragmentManager
                if (null == fragmentManager.findFragmentByTag(FILTERS_TAG)) {
                    FilterDialog.getInstance(
                        null,
                        FiltersDialogSelectionCallback(
                            this@MainScreenFragment,
                            selectedFilterCallback
                        ),
                        "casino"
                    ).show(fragmentManager, FILTERS_TAG)
                    presenter?.filterButtonClicked()
                }
            }

            override fun onSearchClick() {
                navigator.showSearch(null)
            }

            override fun onSortClick(sortView: View) {
                showSortingDialog(sortView)
            }

            override fun onMyGamesClick() {
                presenter?.onMyGamesClicked()
            }
        }

    /**
     * Updates the filter title, then scrolls to the top so the refiltered list is seen from its
     * start.
     */
    fun applyFilters(selectedFilterCallback: (String?) -> Unit) {
        applyTitleText(selectedFilterCallback)
        scrollContentUp()
    }

    /**
     * Walks the filter groups and reports the text of the first selected rule, then stops. Each
     * group before it with nothing selected reports null first, so groups [none, X] call back null
     * and then X's text.
     */
    private fun applyTitleText(selectedFilterCallback: (String?) -> Unit) {
        for (map in ContentManaging.getFilters(middle).values) {
            val rule: ContentRule? = map.keys.firstOrNull { map[it] == true }
            if (rule != null) {
                selectedFilterCallback(rule.text)
                return
            } else {
                selectedFilterCallback(null)
            }
        }
    }

    /**
     * Scrolls to the top while taking the sticky section into account, and expands the app bar
     * with animation.
     */
    private fun forceScrollUp() {
        recyclerView.scrollToTopWithStickySection()
        appBarLayout?.setExpanded(true, true)
    }

    /**
     * In autoscroll mode scrolling up is skipped here; scrollContentUp handles it there, along
     * with the selected filter.
     */
    fun forceScrollUpIfNeeded() {
        if (!middle.isAutoscrollCategoryEnabled) {
            forceScrollUp()
        }
    }
}
