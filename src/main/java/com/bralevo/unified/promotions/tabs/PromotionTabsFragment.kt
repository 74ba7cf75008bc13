/*
 * Shows the promotions screen as one or more pages in a view pager. The licensee's promotions
 * screen type chooses the pages: a single promotions page, a single external web page, or tabs in
 * the order given by the style config. The pager is rebuilt whenever the logged-in state changes,
 * and that flow is collected only while the fragment is started. When a spoken-feedback
 * accessibility service is on, swiping is turned off and a back/forward panel moves between pages
 * instead. The page-change callback keeps swipe ability and button states current between onStart
 * and onStop.
 */
package com.bralevo.unified.promotions.tabs

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.bralevo.middle.features.promotionsscreentype.PromotionsScreenType
import com.bralevo.middle.model.LobbyAction
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.promotions.PromotionsFragment
import com.bralevo.unified.tabs.AbstractTabsFragment
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.tab.ViewPagerAdapter
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class PromotionTabsFragment : AbstractTabsFragment<PromotionTabsContract.Presenter, PromotionTabsContract.Navigator>(),
    PromotionTabsContract.View {

    /**
     * Null until the first login value arrives, so that first value always triggers pager setup;
     * later values rebuild only when the state differs.
     */
    private var currentIsLoggedInState: Boolean? = null

    override val action = ActionType.OpenPromotions

    override val configType = STYLE_CONFIG_TYPE

    override val screenName = "promotions"

    override val viewPager: ViewPager2 by lazy { requireViewById<ViewPager2>(R.id.view_pager) }

    override val tabLayout: TabLayout by lazy { requireViewById<TabLayout>(R.id.tab_layout) }
    private val navPanel: View by lazy { requireViewById<View>(R.id.external_page_nav_panel) }
    private val backNavigationButton: View by lazy { requireViewById<View>(R.id.external_navigation_back) }
    private val forwardNavigationButton: View by lazy { requireViewById<View>(R.id.external_navigation_forward) }

    /**
     * The cast throws if no adapter is set yet, which is why validateTabsNavigation checks for a
     * null adapter before reaching this.
     */
    private val pageAdapter: ViewPagerAdapter
        get() = (viewPager.adapter as ViewPagerAdapter)

    override fun createPresenter(savedInstanceState: Bundle?): PromotionTabsContract.Presenter =
        PromotionTabsPresenter(this, navigator)

    private val pageChangedCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            validateTabsScroll()
            onScreenOpened()
            // With 3 pages, position 0 disables back and position 2 disables forward; with a
            // single page both are disabled.
            val dataSize = pageAdapter.itemCount
            backNavigationButton.isEnabled = position != 0
            forwardNavigationButton.isEnabled = position != dataSize - 1
        }
    }

    override suspend fun createSubFragments(pageConfig: Style): Map<String, Fragment> {
        // The optional action is read with the typed getParcelable on API 33+ and the deprecated
        // untyped one below that.
        val action = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(KEY_PROMOTION_ACTION, LobbyAction::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<LobbyAction>(KEY_PROMOTION_ACTION)
            }
        }
        // Keys are tab titles. If the order lists the same tab twice, toMap keeps one entry: it
        // stays in the first position but holds the last fragment.
        return when (middle.repository.licenseeSettings.promotionsScreenType) {
            PromotionsScreenType.PROMOTIONS -> mapOf(promotionsTitleFragmentPair(action))
            // If the external page is missing or filtered out, the map is empty.
            PromotionsScreenType.EXTERNAL -> (listOfNotNull(externalTitleFragmentPair(pageConfig))).toMap()
            else -> {
                // Unknown tab names and hidden external tabs are dropped, and a null order gives
                // an empty map.
                val tabs = pageConfig.content.order.orEmpty().mapNotNull { tabName ->
                    when (tabName) {
                        TAB_ELEMENT_PROMOTIONS -> promotionsTitleFragmentPair(action)
                        TAB_ELEMENT_EXTERNAL -> externalTitleFragmentPair(pageConfig)
                        else -> null
                    }
                }
                tabs.toMap()
            }
        }
    }

    private fun promotionsTitleFragmentPair(action: LobbyAction?): Pair<String, Fragment> {
        val url = action?.url
        // An action carrying a URL turns the promotions tab into a web page for that URL instead
        // of the native promotions list, with the same title.
        val fragment = if (url != null) externalPageFragment(url) else PromotionsFragment()
        return I18N.get("LOBBY_PROMOTIONS_PROMOTIONS_TAB_TITLE") to fragment
    }

    private suspend fun externalTitleFragmentPair(pageConfig: Style): Pair<String, Fragment>? {
        // A missing external content style hides the tab.
        val externalContentConfig = pageConfig.getContentStyle(STYLE_TAB_EXTERNAL) ?: return null
        // The filter only decides whether the tab is shown; the URL is taken from the unfiltered config
        runCatching {
            // An exception from the filter is treated like a null result, and the tab is dropped.
            middle.contentFilter.filterItem(externalContentConfig)
        }.getOrNull() ?: return null
        val externalUrl = externalContentConfig.action?.url ?: ""
        // If URL building throws or yields null, the raw URL from the config is used unchanged.
        val externalInternalUrl = runCatching {
            middle.getUrls.getUrl(
                externalUrl,
                clientTypeParamMap = Utils.clientTypeParamMap(middle.repository.licenseeSettings.clientType)
            )
        }.getOrNull() ?: externalUrl
        return I18N.get("LOBBY_PROMOTIONS_EXTERNAL_TAB_TITLE") to externalPageFragment(externalInternalUrl)
    }

    /**
     * The page gets no header of its own, because this screen's header is shown above the tabs.
     */
    private fun externalPageFragment(url: String): ExternalPageFragment = ExternalPageFragment.builderWithMenu()
        .apply {
            withUrl(url)
            noHeader()
            withoutRetainInstance()
        }
        .build()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_promotions_tabs, container, false)

    override fun onStart() {
        super.onStart()
        // Pairing registration with onStop keeps the callback from being added twice when the
        // fragment restarts.
        viewPager.registerOnPageChangeCallback(pageChangedCallback)
    }

    override fun onResume() {
        super.onResume()
        // The screen reader may have been toggled while away, so swipe and panel visibility are
        // checked again.
        validateTabsNavigation()
    }

    override fun onStop() {
        super.onStop()
        viewPager.unregisterOnPageChangeCallback(pageChangedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_PROMOTIONS_SCREEN_TITLE"))
        val css = middle.lobbyRepository.commonStyles.requireConfigStyle(STYLE_CONFIG_TYPE)
        // The block is suspended whenever the lifecycle drops below STARTED, so onViewCreated
        // returns before any pager setup happens.
        lifecycleScope.launchWhenStarted {
            middle.userService.userStateFlow
                .map { it.isLoggedIn }
                .distinctUntilChanged()
                .map { isLoggedIn ->
                    if (currentIsLoggedInState != isLoggedIn) {
                        // Rebuilds pages for the new login state, restoring the saved tab.
                        // Navigation is then checked again because the page count may have
                        // changed.
                        setupViewPager(css, savedInstanceState)
                        currentIsLoggedInState = isLoggedIn
                        validateTabsNavigation()
                    }
                }
                .collect()
        }
        // Runs before the first pager setup, so the buttons are styled and wired even while the
        // adapter is still null.
        setupTabsNavigation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the selected tab so that setupViewPager can restore it from savedInstanceState.
        saveSelectedTab(outState)
    }

    override fun scrollUp() {
        scrollContentUp()
    }

    private fun setupTabsNavigation() {
        // One navbar style supplies the looks of both buttons and the panel.
        val navigationCss = middle.lobbyRepository.commonStyles.requireConfigStyle("webview_navbar:external_page")
        val backButtonCss = navigationCss.getContentStyle("button:back_navigation_button")
        val forwardButtonCss = navigationCss.getContentStyle("button:forward_navigation_button")
        val navPanelCss = navigationCss.getContentStyle("view:navigation_panel")
        backNavigationButton.applyButtonStyle(backButtonCss)
        forwardNavigationButton.applyButtonStyle(forwardButtonCss)
        navPanel.applyBasicStyle(navPanelCss)

        backNavigationButton.setOnClickListener {
            // Buttons are disabled at the first and last page by the page-change callback, so
            // these steps normally stay in range.
            viewPager.currentItem -= 1
        }
        forwardNavigationButton.setOnClickListener {
            viewPager.currentItem += 1
        }
    }

    private fun validateTabsNavigation() {
        if (viewPager.adapter == null) return
        validateTabsScroll()
        with(isScreenReaderOn(requireContext())) {
            // The panel appears only when a screen reader is on and there are at least two pages.
            // For example, with the reader on and one page, it stays hidden.
            val shouldShowNavigation = this && pageAdapter.itemCount > 1
            navPanel.isVisible = shouldShowNavigation
        }
    }

    private fun validateTabsScroll() {
        // Swiping is allowed only when the adapter permits horizontal scrolling for the current
        // page and no screen reader is running. With a reader on, pages change only through the
        // panel buttons.
        viewPager.isUserInputEnabled =
            pageAdapter.isHorizontalScrollEnabledItem(viewPager.currentItem) && !isScreenReaderOn(requireContext())
    }

    private fun isScreenReaderOn(context: Context): Boolean {
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Only services giving spoken feedback count, so accessibility enabled with just
        // non-spoken services returns false.
        return accessibilityManager.isEnabled &&
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                    .isNotEmpty()
    }

    class Builder : HeaderFragment.Builder<PromotionTabsFragment>() {

        /**
         * May stay null, in which case the fragment falls back to the native promotions list.
         */
        var action: LobbyAction? = null

        override fun createFragment(): PromotionTabsFragment = PromotionTabsFragment()

        override fun setupArgs(args: Bundle) {
            super.setupArgs(args)
            // A null action is stored as null and is read back as null in createSubFragments.
            args.putParcelable(KEY_PROMOTION_ACTION, action)
        }

        fun withAction(lobbyAction: LobbyAction?) = apply {
            action = lobbyAction
        }
    }

    companion object {
        const val STYLE_TAB_EXTERNAL = "screen_webview:external"

        @LobbyCommonStyles.ConfigType
        const val STYLE_CONFIG_TYPE = "screen_tabs:promotions_and_external"
        const val TAB_ELEMENT_PROMOTIONS = "tab_element:promotions"
        const val TAB_ELEMENT_EXTERNAL = "tab_element:external"
        const val KEY_PROMOTION_ACTION = "key_promotion_action"

        /**
         * withMenu and noSearch return the base builder type, so the result is cast back to
         * Builder before the action is set.
         */
        fun newInstance(action: LobbyAction?): PromotionTabsFragment =
            (Builder()
                .withMenu()
                .noSearch() as Builder)
                .apply { this.action = action }
                .build()
    }
}
