/*
 * Shows a games screen in one of two states, a grid of lobby game tiles or a styled empty-state
 * placeholder, and switches between them when showGames or showNoGamesView is called.
 * onViewCreated builds both views from the lobby's common styles. It takes the shared screen
 * config style and narrows it by configType. It then fills and styles the placeholder and sets up
 * a grid adapter holding the games section followed by a footer section. A
 * FooterCoordinatorLayout, tied to the parent fragment's app bar, follows whichever view is
 * visible, so each show method points it at its own view again. Subclasses supply the column
 * counts and the games section.
 */
package com.bralevo.unified.games

import android.animation.Animator
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.accessibility.FullAccessibilityFragment
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.footer.FooterBarLayout
import com.bralevo.unified.footer.FooterCoordinatorLayout
import com.bralevo.unified.footer.FooterItemDecoration
import com.bralevo.unified.main.footer.FooterSection
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.recycler.ArraySection
import com.bralevo.unified.recycler.InvisibleItemLayouter
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.bralevo.unified.recycler.SectionableSpanSizeLookup
import com.bralevo.unified.ui.BaseFragment
import com.bralevo.unified.utils.AnimatorListener
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle

abstract class GamesWithExplanationFragment : BaseFragment<GamesWithExplanationContract.Presenter,
        GamesWithExplanationContract.Navigator>(), GamesWithExplanationContract.View, FullAccessibilityFragment {


    /**
     * Key of this tab's content style inside the screen config style; it drives the styling in
     * onViewCreated and the footer flag read by isFooterAllowedByConfigs.
     */
    @LobbyCommonStyles.ConfigType
    open val configType: String = ""
    abstract val title: String
    abstract val source: String
    abstract val deviceListColumnCount: Int
    abstract val tabletListColumnCount: Int

    private lateinit var gamesSection: GamesSection
    private lateinit var adapter: SectionableRecyclerAdapter
    private var explanationImage: ImageView? = null

    private lateinit var footerCoordinatorLayout: FooterCoordinatorLayout
    private var goToMainButton: AppCompatButton? = null
    private lateinit var gamesList: RecyclerView
    private lateinit var noGamesView: NestedScrollView
    private lateinit var appBarLayout: AppBarLayout

    override fun getInvisibleViewAccessibility() = 0

    /**
     * The result must be a GamesSection, since onViewCreated casts it to GamesSection and any
     * other ArraySection would throw ClassCastException there.
     */
    abstract fun getGamesSection(gameViewStyle: Style): ArraySection<LobbyGameInfo, GamesSection.GameViewHolder>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_games_with_explanation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val middle = this.middle
        // The tab's style: the shared screen config style narrowed to this tab's content by
        // configType.
        val style = middle.lobbyRepository.commonStyles
                .requireConfigStyle("screen_tabs:my_games_ready_and_favorite")
                .requireContentStyle(configType)
        noGamesView = view.findViewById(R.id.explanation_container)
        val explanationType = style.getEmptyListExplanationType()
        // The placeholder layout is chosen from the style's explanation type via
        // getEmptyViewByType, inflated without a root, then added to the scroll container.
        val noGamesLayout = View.inflate(this.context, getEmptyViewByType(explanationType), null)
        noGamesView.addView(noGamesLayout)
        // Sets the footer bar's visibility from the config flag before the list is built.
        checkFooterEnabled()
        val explanation = noGamesLayout.findViewById<TextView>(R.id.explanation_text)
        val title = noGamesLayout.findViewById<TextView>(R.id.explanation_text_title)
        val placeholderStyleObj = style.getContentStyle(PLACEHOLDER_NO_GAMES_NO_GAMES_PLACEHOLDER)
        placeholderStyleObj?.let { placeholderStyle ->
            title.applyStyle(placeholderStyle.getContentStyle(LABEL_EMPTY_PAGE_EXPLANATION_TEXT_TITLE))
            explanation.applyStyle(placeholderStyle.getContentStyle(LABEL_EMPTY_PAGE_EXPLANATION_TEXT))
        }
        val buttonStyle = placeholderStyleObj!!.getContentStyle(BUTTON_GO_TO_MAIN)
        // The go-to-main button is wired and styled only when its style exists; otherwise
        // goToMainButton stays null and the button keeps its layout defaults.
        if (buttonStyle != null) {
            goToMainButton = noGamesLayout.findViewById(R.id.go_to_main_button)
            goToMainButton?.setOnClickListener { navigator.goToCasino() }
            goToMainButton?.applyButtonStyle(buttonStyle)
        }
        explanationImage = noGamesLayout.findViewById(R.id.explanation_image)
        var imageStyle = placeholderStyleObj.getContentStyle(IMAGEVIEW_NO_GAMES_HOLDER)
        // On tablets, a tablet image style found directly on the tab style, not on the placeholder
        // style, replaces the placeholder's image style.
        if (AndroidUtils.isTablet(requireContext()) && style.getContentStyle(IMAGEVIEW_NO_GAMES_HOLDER_TAB) != null) {
            imageStyle = style.getContentStyle(IMAGEVIEW_NO_GAMES_HOLDER_TAB)
        }
        // The current image is cleared before the style is applied, so the view shows only what
        // the style sets.
        if (imageStyle != null) {
            explanationImage!!.setImageBitmap(null)
            explanationImage!!.applyStyle(imageStyle)
        }
        adapter = SectionableRecyclerAdapter(InvisibleItemLayouter(), null)
        gamesList = view.findViewById(R.id.games_list)
        // Column count depends on device class, for example tabletListColumnCount on a tablet and
        // deviceListColumnCount on a phone.
        val manager = GridLayoutManager(context, listColumnCount)
        // Span sizes are looked up per section through the adapter, so the games and footer
        // sections can each size their rows.
        manager.spanSizeLookup = SectionableSpanSizeLookup(adapter, manager)
        gamesList.layoutManager = manager
        val gameTileStyleName = style.getGameTileStyle()
        val gameTileStyle = middle.lobbyRepository.styles[gameTileStyleName]
        gamesList.adapter = adapter
        gamesList.applyBasicStyle(style.getContentStyle("view:content_list"))
        // The tile style named by the tab style must exist in the styles map, or the !! throws.
        gamesSection = getGamesSection(gameTileStyle!!) as GamesSection
        adapter.addSection(gamesSection)
        // The footer section is shown when the config allows it; a missing flag counts as allowed.
        adapter.addSection(FooterSection(context) { isFooterAllowedByConfigs() ?: true })
        // New CoordinatorLayout params replace those from the layout, with a top margin chosen by
        // orientation in noGamesContainerMarginTop.
        var params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(0, noGamesContainerMarginTop, 0, 0)
        noGamesView.layoutParams = params
        // The parent's view must contain main_appbar; otherwise appBarLayout is never set, and
        // reading it below throws UninitializedPropertyAccessException.
        parentFragment?.view?.findViewById<AppBarLayout>(R.id.main_appbar)?.let {
            appBarLayout = it
        }
        footerCoordinatorLayout = requireViewById(R.id.footer_coordinator_layout)
        footerCoordinatorLayout.setDependantChildView(noGamesView)
        gamesList.addItemDecoration(FooterItemDecoration(appBarLayout, false))
        footerCoordinatorLayout.setDependency(appBarLayout)
        // Without a sticky login panel, the footer coordinator gets extra bottom padding taken
        // from a dimension resource.
        if (!middle.repository.licenseeSettings.isStickyLoginPanel) {
            footerCoordinatorLayout.additionBottomPadding = resources.getDimension(R.dimen.phone_48dp_h).toInt()
        }
    }

    /**
     * Forwarded only when a presenter is attached; otherwise the call does nothing.
     */
    fun setActive(activeState: Boolean) {
        presenter?.setActive(activeState)
    }

    /**
     * Expands the app bar and scrolls both views to the top, so whichever state is showing ends up
     * at its start.
     */
    override fun scrollContentUp() {
        appBarLayout.setExpanded(true, true)
        gamesList.smoothScrollToPosition(0)
        noGamesView.smoothScrollTo(0, 0)
    }

    override fun showGames(games: List<LobbyGameInfo>) {
        noGamesView.visibility = View.GONE
        gamesList.visibility = View.VISIBLE
        revalidatePaddings()
        footerCoordinatorLayout.setDependantChildView(gamesList)
        // Read before setData so the check below sees the size before the update.
        val previousItemCount = gamesSection.itemCount
        gamesSection.setData(games)
        // animate only when the list gets filled for the first time
        if (isFirstShown && previousItemCount == 0) {
            val animation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_rise_up)
            gamesList.layoutAnimation = animation
            // The data change forces a full relayout, so the layout animation runs on the newly
            // bound items.
            gamesList.adapter!!.notifyDataSetChanged()
            gamesList.scheduleLayoutAnimation()
        }
    }

    fun getDependencyLayoutParams() = noGamesView.layoutParams

    /**
     * Only with a sticky login panel are the list and footer paddings zeroed; otherwise they are
     * left as they are.
     */
    fun revalidatePaddings() {
        if (middle.repository.licenseeSettings.isStickyLoginPanel) {
            gamesList.setPadding(0, 0, 0, 0)
            findViewById<View>(R.id.footer_container)?.setPadding(0, 0, 0, 0)
            findViewById<View>(R.id.footer)?.setPadding(0, 0, 0, 0)
        }
    }

    override fun showNoGamesView() {
        gamesList.visibility = View.GONE
        revalidatePaddings()
        footerCoordinatorLayout.setDependantChildView(noGamesView)
        if (isFirstShown) {
            // On first display the placeholder becomes visible only when its slide-in starts, so
            // it does not appear in place before it animates.
            com.bralevo.unified.utils.AnimationUtils.animateViewFromBottom(noGamesView, 0, object : AnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    noGamesView.visibility = View.VISIBLE
                }
            })
        } else {
            noGamesView.visibility = View.VISIBLE
        }
    }

    /**
     * For example, "explanation_image_top" gives the image-top layout, while null, empty or any
     * other value gives the default layout.
     */
    fun getEmptyViewByType(@Style.EmptyExplanationType explanationViewType: String?): Int {
        val defaultType = R.layout.games_no_items_explanation_default_view_type
        if (TextUtils.isEmpty(explanationViewType)) {
            return defaultType
        }
        return if ("explanation_image_top" == explanationViewType) R.layout.no_items_explanation_image_top_view_type else defaultType
    }

    private fun isFooterAllowedByConfigs(): Boolean? {
        val commonStyles = middle.lobbyRepository.commonStyles
        // configType names this tab's content style within the screen's config style. Returns null
        // when either is missing, or the tab's style sets no footer flag.
        return commonStyles.getConfigStyle("screen_tabs:my_games_ready_and_favorite")?.getContentStyle(configType)?.footerEnabled
    }

    /**
     * Changes the footer bar only when both the bar and a config flag exist; a null flag leaves
     * the bar's visibility unchanged.
     */
    private fun checkFooterEnabled() {
        findViewById<FooterBarLayout>(R.id.footer)?.let {
            isFooterAllowedByConfigs()?.let { visibility ->
                it.setVisibleOnCurrentScreen(visibility)
            }
        }
    }

    val listColumnCount: Int
        get() = if (AndroidUtils.isTablet(requireContext())) tabletListColumnCount else deviceListColumnCount

    /**
     * Landscape takes the smaller margin from noGamesContainerMarginTopLandscape; any other
     * orientation takes the portrait margin.
     */
    val noGamesContainerMarginTop: Int
        get() = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            noGamesContainerMarginTopLandscape else noGamesContainerMarginTopPortrait

    val noGamesContainerMarginTopLandscape: Int
        get() = resources.getDimension(R.dimen.phone_16dp_h).toInt()


    val noGamesContainerMarginTopPortrait: Int
        get() = resources.getDimension(R.dimen.phone_40dp_h).toInt()

    /**
     * Keys of content styles looked up inside the tab style or the placeholder style in
     * onViewCreated.
     */
    companion object {
        const val PLACEHOLDER_NO_GAMES_NO_GAMES_PLACEHOLDER = "placeholder_no_games:no_games_placeholder"
        const val LABEL_EMPTY_PAGE_EXPLANATION_TEXT = "label:empty_page_explanation_text"
        const val LABEL_EMPTY_PAGE_EXPLANATION_TEXT_TITLE = "label:empty_page_explanation_text_title"
        const val BUTTON_GO_TO_MAIN = "button:button_go_to_main"
        const val IMAGEVIEW_NO_GAMES_HOLDER_TAB = "imageview:no_games_holder_tab"
        const val IMAGEVIEW_NO_GAMES_HOLDER = "imageview:no_games_holder"
    }

}
