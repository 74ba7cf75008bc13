/*
 * Builds the lobby's sticky sort-and-filter header: a horizontal strip of category chips, plus
 * search, my-games, filter and sort controls. The inner view holder styles its buttons after
 * construction, sends clicks to SortFiltersSectionClickListener and rebuilds chips from
 * ContentManaging filters. Selection state is shared between middleLayer.sortFiltersSectionState
 * and filtersMap. Choosing a chip either pushes its tag to middleLayer's state flow (autoscroll
 * mode) or toggles the matching ContentRule in filtersMap and applies the map through
 * ContentManaging. setSortFiltersSectionState must refresh filtersMap before a chip change is
 * handled, and it collects game-content updates in uiScope until the view detaches.
 */
package com.bralevo.unified.main.sorting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updatePaddingRelative
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.middle.model.config.lobby.sortFiltersSection.HorizontalScrollContainer
import com.bralevo.middle.model.config.lobby.style.MarginsStyle
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.config.lobby.style.moveImageFromBG
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.main.gamelist.ContentManaging
import com.bralevo.unified.main.gamelist.GameListInteractor
import com.bralevo.unified.recycler.stickyheaders.PreLoadedViewHolder
import com.bralevo.unified.recycler.stickyheaders.StickyViewHolder
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.getRecyclerPadding
import com.bralevo.unified.utils.extentions.isValidContextForGlide
import com.bralevo.unified.view.CustomButtonWithImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The same style is passed to the parent twice, and each section gets a fresh
 * HorizontalScrollContainer.
 */
class ExtendedSortFiltersSection(
    context: Context?,
    middleLayer: MiddleLayer,
    style: Style,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val onSortFiltersSectionClickListener: SortFiltersSectionClickListener,
    private val marginsStyle: MarginsStyle?
) : FiltersByCategorySection(
    context, middleLayer, style, style, horizontalScrollContainer = HorizontalScrollContainer()
) {

    /**
     * Holds the collector of game-content updates; only its children are cancelled on detach, so
     * the scope can launch again later.
     */
    private val uiScope = getNewUiScope()

    /**
     * Group name to (rule to selected flag). It starts empty and is replaced in
     * setSortFiltersSectionState; in non-autoscroll mode its inner maps are edited in place before
     * being applied.
     */
    private var filtersMap: Map<String, MutableMap<ContentRule, Boolean>> = HashMap()

    /**
     * Defaults to false when the style has no filter_list_button entry. When true, the category
     * strip is not built, the search button shows text, the filter button is shown and the filter
     * badge is kept up to date.
     */
    override val isFilterListButtonIsHidden: Boolean
        get() = buttonStyle.getContentStyle("button:filter_list_button")?.isHidden ?: false

    override fun createViewHolder(parent: ViewGroup): ExtendedSortFiltersSectionViewHolder =
        ExtendedSortFiltersSectionViewHolder(createView(parent))

    inner class ExtendedSortFiltersSectionViewHolder(itemView: View) : SortFiltersSectionViewHolder(itemView),
        StickyViewHolder,
        PreLoadedViewHolder {
        private val myGamesButton: CustomButtonWithImageView = itemView.findViewById(R.id.button_my_games)
        private val filterButton: CustomButtonWithImageView = itemView.findViewById(R.id.button_filter)
        private val sortContainer: LinearLayoutCompat = itemView.findViewById(R.id.sort_container)
        private val sortTextView: AppCompatTextView = itemView.findViewById(R.id.sort_text_view)
        private val sortImageView: AppCompatImageView = itemView.findViewById(R.id.sort_image_view)
        private val currentFilterTextView: AppCompatTextView = itemView.findViewById(R.id.current_filter_text_view)
        private val filtersBadge: ImageView? = itemView.findViewById(R.id.filtering_badge)

        private var currentFilter: String? = null

        // Both posts run after the constructor returns and in queue order, so buttons are styled
        // before the saved state is restored.
        init {
            itemView.post {
                applyStyle(buttonStyle)
            }
            searchButton.setOnClickListener {
                onSortFiltersSectionClickListener.onSearchClick()
            }
            myGamesButton.setOnClickListener {
                onSortFiltersSectionClickListener.onMyGamesClick()
            }
            filterButton.setOnClickListener {
                // The callback re-runs validateFiltersUiState so the badge and label reflect
                // whatever the filter screen changed.
                onSortFiltersSectionClickListener.onFiltersClick { validateFiltersUiState() }
            }
            sortContainer.setOnClickListener {
                onSortFiltersSectionClickListener.onSortClick(it)
            }
            itemView.post {
                setSortFiltersSectionState()
            }
            contentLayout.applyBasicStyle(style)
            setContentPaddings()
        }

        // Applies a copy of the style, dropping the button text when showText is false
        private fun setStyle(button: CustomButtonWithImageView, style: Style, showText: Boolean = true) {
             // Works on a copy so hiding the text does not alter the shared style object.
             Style(style).apply {
                text = if (showText) text else ""
            }.let {
                button.applyButtonStyle(it)
            }
            button.isVisible = true
            button.setDescriptionToButton()
        }


        // Returns before building chips when the filter list is hidden. Clearing the container
        // first keeps repeated calls from duplicating chips, and each chip's style merges the
        // filter_list_button style with that category key.
        override fun addCategories(style: Style) {
            if (isFilterListButtonIsHidden) return
            val buttonStyle = style.getContentStyle("button:filter_list_button")
            buttonStyle?.let { btnStyle ->
                ContentManaging.getFilters(middleLayer)["LOBBY_FILTER_TOP_TITTLE"]?.let { filters ->
                    filterCategoriesContainer.removeAllViews()
                    filters.forEach {
                        addCategory(it.key, btnStyle.mergeWith(it.key))
                    }
                }
            }
            // Runs even when no button style was found, so the initial selection and state restore
            // still happen.
            setInitialSelection()
            setSortFiltersSectionState()
        }

        private fun applyStyle(style: Style) {
            filtersBadge?.applyStyle(style.getContentStyle("imageview:filters_badge"))
            style.getContentStyle("button:search_button")?.let {
                // The search button shows its text only when the category strip is hidden.
                setStyle(searchButton, it.moveImageFromBG(), isFilterListButtonIsHidden)
                it.contentDescription?.let {
                    searchButton.contentDescription = I18N.get(it)
                }
            }
            style.getContentStyle("button:my_games_button")?.let {
                setStyle(myGamesButton, it.moveImageFromBG())
                myGamesButton.isVisible = !it.isHidden
            }
            style.getContentStyle("button:filter_button")?.let {
                setStyle(filterButton, it)
                // Visibility is the inverse of the category strip: the filter button appears only
                // when the list is hidden.
                filterButton.isVisible = isFilterListButtonIsHidden
            }
            style.getContentStyle("label:text_selected")?.let {
                currentFilterTextView.applyStyle(it)
            }
            style.getContentStyle(VIEW_SORT_BUTTON)?.let {
                sortTextView.applyStyle(it)
                sortTextView.text = I18N.get(it.text.orEmpty())
                sortImageView.loadIconToImageView(it.buttonRightIcon)
            }
        }

        override fun bind(position: Int) {
            // Waits for the next pre-draw so chip positions are measured before scrolling.
            OneShotPreDrawListener.add(filterCategoriesContainer) {
                // Runs once the categories are laid out. A selection with no matching category
                // leaves the strip where it is.
                if (middleLayer.sortFiltersSectionState.tagFilterCategorySelected != null && middleLayer.isAutoscrollCategoryEnabled) {
                    filterCategoriesContainer.findViewWithTag<View>(middleLayer.sortFiltersSectionState.tagFilterCategorySelected)
                        ?.let { horizontalScrollView.scrollToView(it) }
                } else with(filterCategoriesContainer) {
                    // Without a stored tag or with autoscroll off, the strip scrolls to the first
                    // chip marked selected.
                    scrollToView(findViewWithTag(children.firstOrNull { it.isSelected }?.tag))
                }
            }
        }

        // Content is made INVISIBLE rather than GONE while preloading, so the header keeps its
        // measured size.
        override fun executePostLoadViewHolderAction() {
            contentLayout.visibility = View.VISIBLE
        }

        override fun executePreLoadViewHolderAction() {
            contentLayout.visibility = View.INVISIBLE
        }

        fun getSortContainer(): View = sortContainer

        // Null URLs and contexts that Glide cannot use leave the image view untouched.
        private fun ImageView.loadIconToImageView(url: String?) {
            if (url == null) return
            if (context.isValidContextForGlide()) {
                GlideImageProvider.ImageLoaderBuilder.forView(this)
                    .path(ImageHandlerContainer.instance?.resolveImageUrl(context, url).toString())
                    .build()
            }
        }

        private fun defaultCurrentSelectedText(): String {
            return I18N.get(buttonStyle.getContentStyle("label:text_selected")?.text ?: "")
        }

        override fun onCategoryCheckedChange(customButtonWithImageView: CustomButtonWithImageView?) {
            check(customButtonWithImageView?.tag)
            // A null button gives a null tag, which acts as "no category".
            val categoryTag = customButtonWithImageView?.tag as String?
            val selectedGroupEntry = filtersMap["LOBBY_FILTER_TOP_TITTLE"]?.asSequence()?.find { it.key.id == categoryTag }

            currentFilterTextView.text = selectedGroupEntry?.key?.text?.let {
                I18N.get(it)
            } ?: defaultCurrentSelectedText()

            customButtonWithImageView?.let {
                // Puts the chip's right edge at the strip's centre. For example, x=400, width=100
                // and a strip 600 wide give 400+100-300 = 200.
                horizontalScrollView.scrollTo((it.x + it.width - horizontalScrollView.width / 2).toInt(), 0)
            }
            if (middleLayer.isAutoscrollCategoryEnabled) {
                // In autoscroll mode, deselecting resets the strip to the start, and the empty
                // string is sent for no selection.
                if (customButtonWithImageView == null) {
                    horizontalScrollView.scrollTo(0, 0)
                }
                middleLayer.updateCategoryCheckedStateFlow(categoryTag ?: "")
            } else {
                // Flags are rewritten only when the tag actually changes; the filters are still
                // applied below either way.
                if (middleLayer.sortFiltersSectionState.tagFilterCategorySelected != categoryTag) {
                    middleLayer.sortFiltersSectionState.tagFilterCategorySelected = categoryTag
                    // No matching rule (deselection or an unknown tag) clears every flag in the
                    // group.
                    if (selectedGroupEntry == null) {
                        filtersMap["LOBBY_FILTER_TOP_TITTLE"]?.let {
                            it.keys.forEach { key ->
                                it[key] = false
                            }
                        }
                    } else {
                        // Reset every category, then toggle the selected one
                        filtersMap["LOBBY_FILTER_TOP_TITTLE"]?.let {
                            it.keys.forEach { key ->
                                it[key] = false
                            }
                            // Because every flag was just set to false, this toggle always marks
                            // the chosen rule as selected. The key comes from this same map, so
                            // the lookup finds it.
                            it[selectedGroupEntry.key] = !it[selectedGroupEntry.key]!!
                        }
                    }
                }
                ContentManaging.apply(
                    middleLayer,
                    lifecycleScope,
                    filtersMap,
                )
            }
        }

        override fun onCategoryClicked(customButtonWithImageView: CustomButtonWithImageView) {
            // Tapping a chip that is already selected deselects it by passing null.
            if (customButtonWithImageView.isSelectedToggle) {
                onCategoryCheckedChange(null)
            } else {
                onCategoryCheckedChange(customButtonWithImageView)
            }
        }

        override fun prepareToComeOff() {
            bottomPanel.visibility = View.VISIBLE
            validateBottomPadding(false)
        }

        override fun prepareToStick() {
            // While stuck, the bottom panel stays only in autoscroll mode.
            bottomPanel.visibility = if (middleLayer.isAutoscrollCategoryEnabled) View.VISIBLE else View.GONE
            validateBottomPadding(true)
        }

        // Sticky headers get the full recycler padding at the bottom and docked ones half, e.g. 32
        // versus 16.
        private fun validateBottomPadding(isSticky: Boolean) {
            marginsStyle?.let { margins ->
                val commonPadding = getRecyclerPadding(context, margins)
                contentLayout.updatePaddingRelative(
                    bottom = if (isSticky) commonPadding else commonPadding / 2
                )
            }
        }

        private fun setInitialSelection() {
            // Selects the first chip only when the repository asks for it and the state still
            // holds the initial sentinel tag, which setSortFiltersSectionState treats as no
            // selection.
            if (middleLayer.gamesRepository.isSelectedFirstCategory
                && middleLayer.sortFiltersSectionState.tagFilterCategorySelected == "INITIAL_FILTER_CATEGORY_SELECTED") {
                (filterCategoriesContainer.children.firstOrNull() as CustomButtonWithImageView?)?.let {
                    onCategoryClicked(it)
                }
            }
        }

        // Stops the game-content collector so it does not update a detached view.
        override fun onViewDetachedFromWindow() {
            uiScope.coroutineContext.cancelChildren()
        }

        override fun setSortFiltersSectionState() {
            // Reloaded first so onCategoryCheckedChange below edits the current rules.
            filtersMap = ContentManaging.getFilters(middleLayer)
            val tagFilterCategorySelected = middleLayer.sortFiltersSectionState.tagFilterCategorySelected
            validateHorizontalScroll()
            // A stored tag with no matching chip changes nothing. With no selection, the label
            // falls back to currentFilter or the style's default text.
            if (tagFilterCategorySelected != null && tagFilterCategorySelected != "INITIAL_FILTER_CATEGORY_SELECTED") {
                filterCategoriesContainer.children.firstOrNull { it.tag == tagFilterCategorySelected }
                    ?.let {
                        onCategoryCheckedChange(it as CustomButtonWithImageView)
                    }
            } else {
                val buttonLabelText = currentFilter ?: buttonStyle.getContentStyle("label:text_selected")?.text.orEmpty()
                currentFilterTextView.text = I18N.get(buttonLabelText)
                check(-1)
            }
            // The game-content collection and badge updates run only when the category strip is
            // hidden.
            if (!isFilterListButtonIsHidden) return
            (GameListInteractor.gamesContentStateFlow
                .flowOn(Dispatchers.IO))
                .onEach {
                    validateFiltersUiState()
                }
                .catch { Logger.e(it) }
                .launchIn(uiScope)
            // Updates the badge at once instead of waiting for the first emission.
            validateFiltersUiState()
        }

        private fun validateFiltersUiState() {
            // When any filter is active, the badge appears and the label switches to the
            // selected-games text; otherwise both revert to the defaults.
            if (ContentManaging.isAnyFilterSelected(middleLayer)) {
                filtersBadge?.isVisible = true
                currentFilterTextView.text = I18N.get("LOBBY_CATEGORY_BUTTON_SELECTED_GAMES")
            } else {
                filtersBadge?.isVisible = false
                currentFilterTextView.text = defaultCurrentSelectedText()
            }
        }

        // Top padding is the full recycler padding and the other sides half, e.g. 24 gives 12, 24,
        // 12, 12.
        private fun setContentPaddings() {
            marginsStyle?.let {
                val recyclerPadding = getRecyclerPadding(context, it)
                contentLayout.setPaddingRelative(
                    recyclerPadding / 2,
                    recyclerPadding,
                    recyclerPadding / 2,
                    recyclerPadding / 2
                )
            }
        }
    }

    /**
     * Keys of the content styles this section looks up in its button style.
     */
    companion object {
        const val VIEW_MY_GAMES_BUTTON = "button:my_games_button"
        const val VIEW_FILTER_BUTTON = "button:filter_button"
        const val VIEW_SEARCH_BUTTON = "button:search_button"
        const val VIEW_SORT_BUTTON = "button:sort_button"
    }
}
