/*
 * Shows promotion banners in a CycledViewPager that advances by itself on a Handler timer.
 * newInstance inflates and configures the view hidden. Attaching it to a window starts collecting
 * banner promotions from the middle layer, and each emission runs update, which shows or hides the
 * view and either builds the pager or refreshes it. startUpdate and stopUpdate arm and cancel
 * updateRunnable; touches, arrow clicks and the play/pause button drive the same handler, and
 * checkBtRun keeps the button in step with isRunning. The pager position and run flag outlive an
 * instance through lastSelected in the companion object and promotionCash on the middle layer's
 * promotions.
 */
package com.bralevo.unified.view.bannerview

import android.content.Context
import android.os.Handler
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.promotions.DataContainer
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.applyViewMargins
import com.bralevo.unified.view.cycledviewpager.CycledViewPager
import com.bralevo.unified.view.cycledviewpager.CycledViewPagerAdapter
import com.bralevo.unified.view.cycledviewpager.CycledViewPagerFactory
import com.bralevo.unified.view.cycledviewpager.PageAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlin.math.roundToInt

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
    BannerViewListener {
    /**
     * Padding of the parent on each side; generateAspectHeight subtracts it twice from the screen
     * width.
     */
    private var parentPadding = 0

    /**
     * middleLayer, style and styleId are set only in newInstance, so a BannerView inflated any
     * other way would fail on first use of them.
     */
    private lateinit var middleLayer: IMiddleLayer
    private lateinit var style: Style
    private lateinit var styleId: String
    private lateinit var btStopScroll: ImageView
    /**
     * Created lazily in initViewPager on the first non-empty update, which is why so many methods
     * check ::pager.isInitialized first.
     */
    private lateinit var pager: CycledViewPager
    private lateinit var bannersIndicator: IndicatorView
    private lateinit var previousImageView: ImageView
    private lateinit var nextImageView: ImageView
    private lateinit var titleBar: View
    private lateinit var container: ViewGroup
    private lateinit var title: TextView
    private lateinit var moreButton: Button
    private var analytics: Analytics? = null
    private lateinit var stopScrollContainer: FrameLayout
    /**
     * Login state last seen; checkUserActionLogOut compares it with the current state to drop
     * saved carousel state.
     */
    private var isLoginBefore = false
    /**
     * Whether auto-scroll is on; flipped by the play/pause button and restored from
     * DataContainer.isScrollEnable.
     */
    private var isRunning = true
    /**
     * Last DataContainer read from promotionCash; when non-null, initBanner and reInitBanner
     * restore from it.
     */
    private var restoreContainer: DataContainer? = null
    var listener: BannerViewListener? = null
    /**
     * A Handler built without a Looper uses the constructing thread's looper, so updateRunnable
     * runs on that thread.
     */
    private val updateHandler = Handler()
    private var updateRate = DEFAULT_UPDATE_RATE
    /**
     * The same list object is handed to BannersViewAdapter in getAdapter; update refills it in
     * place rather than replacing it.
     */
    private val banners = arrayListOf<PromotionItem>()
    /**
     * Cancelled on detach and recreated on attach, because a cancelled scope cannot launch new
     * work.
     */
    private var uiScope = getNewUiScope()

    companion object {
        /**
         * Whether the last update had any promotions.
         */
        var hadPromotions = false

        /**
         * Pager position saved by stopUpdate(); startUpdate() moves the pager back to it.
         */
        private var lastSelected = -1

        // Auto-scroll interval in milliseconds, 6000, that is 6 seconds.
        private const val DEFAULT_UPDATE_RATE = 1000 * 6

        private const val PAGE_CONTROL_STYLE = "page_control:page_control_"
        private const val STYLE_PLAY_BUTTON = "button:play_pause"

        // Inflates with attachToRoot false, so the caller must add the returned view itself. It
        // stays GONE until update finds promotions, and isLoginBefore captures the login state at
        // creation.
        fun newInstance(
            parent: ViewGroup, parentPadding: Int, middleLayer: IMiddleLayer,
            style: Style, styleId: String, analytics: Analytics
        ): BannerView {
            return (LayoutInflater.from(parent.context)
                .inflate(R.layout.banner, parent, false) as BannerView)
                .apply {
                    this@apply.parentPadding = parentPadding
                    this@apply.style = style
                    this@apply.styleId = styleId
                    this@apply.middleLayer = middleLayer
                    this@apply.analytics = analytics
                    visibility = GONE
                    isLoginBefore = isLogin()
                }
        }
    }

    /**
     * Runs during inflation inside newInstance, before its apply block, so every child view field
     * is bound before any other method can use it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        container = findViewById(R.id.banner_container)
        bannersIndicator = findViewById(R.id.bannersIndicator)
        previousImageView = findViewById(R.id.previous_imageview)
        nextImageView = findViewById(R.id.next_imageview)
        title = findViewById(R.id.promotionTitle)
        moreButton = findViewById(R.id.more)
        titleBar = findViewById(R.id.titleBar)
        stopScrollContainer = findViewById(R.id.stop_scroll_container)
        btStopScroll = findViewById(R.id.bt_stop_scroll)
    }

    /**
     * Cancelling the scope ends the promotions collection; stopUpdate then saves the pager
     * position in lastSelected and cancels the pending auto-scroll.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        uiScope.cancel()
        middleLayer.promotions.stopRefresher()
        stopUpdate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!uiScope.isActive) uiScope = getNewUiScope()
        // Loads only when banners is empty, so a view reattached with banners keeps them without
        // collecting again.
        if (banners.isEmpty()) loadBannerPromotions()
    }

    /**
     * The upstream flow runs on Dispatchers.IO while update runs on uiScope. Because catch sits
     * after onEach, an exception from update is logged too, and any error ends the collection.
     */
    private fun loadBannerPromotions() {
        middleLayer.promotions.getBannerPromotions(styleId)
            .flowOn(Dispatchers.IO)
            .onEach {
                update(it)
            }
            .catch {
                it.log(Logger)
            }
            .launchIn(uiScope)
    }

    /**
     * Stores the run flag, the pager position (0 before the pager exists) and the login state in
     * promotionCash; it returns null rather than a Parcelable.
     */
    private fun onCustomSaveInstanceState(): Parcelable? {
        val pagerPos = if (::pager.isInitialized) pager.currentItem else 0
        middleLayer.promotions.promotionCash = DataContainer(
            isRunning,
            pagerPos, isLogin()
        )
        return null
    }

    /**
     * When promotionCash is null, isRunning and restoreContainer keep their current values.
     */
    private fun onCustomRestoreInstanceState() {
        middleLayer.promotions.promotionCash?.also {
            isRunning = it.isScrollEnable
            restoreContainer = it
        }
    }

    /**
     * Check the internal state, the need for Logout, and also show the banner or not.
     *
     * @param list - list of banners.
     */
    private fun update(list: List<PromotionItem>) {
        // Runs before the restore so that a login change clears promotionCash first and is not
        // restored from the old cache.
        checkUserActionLogOut()
        onCustomRestoreInstanceState()
        hadPromotions = list.isNotEmpty()
        if (!hadPromotions) stopUpdate()
        banners.clear()
        if (list.isNotEmpty()) {
            banners += list
        }
        // layoutParams is null until the view has a parent; a height of 0 collapses the empty
        // banner.
        layoutParams?.height = if (hadPromotions) ViewGroup.LayoutParams.WRAP_CONTENT
        else 0
        if (hadPromotions) {
            visibility = VISIBLE
            // The first non-empty list builds the pager; later lists reuse it.
            if (!::pager.isInitialized) initBanner() else reInitBanner()
            pager.visibility = VISIBLE
        } else {
            if (::pager.isInitialized) pager.visibility = GONE
            visibility = GONE
        }
    }

    /**
     * stopUpdate records the current position and startUpdate jumps back to it. Without a restore
     * container the saved position is dropped and the pager returns to FIRST_PAGE_POSITION.
     * notifyDataSetChanged is needed because banners was refilled in place.
     */
    private fun reInitBanner() {
        stopUpdate()
        setDataToIndicator()
        initBtStopScroll(style.getContentStyle(STYLE_PLAY_BUTTON))
        startUpdate()
        when (restoreContainer) {
            null -> {
                lastSelected = -1
                pager.setCurrentItem(CycledViewPagerAdapter.FIRST_PAGE_POSITION, false)
            }
            else -> setDataFromRestore()
        }
        pager.adapter?.notifyDataSetChanged()
    }

    /**
     * initViewPager must run first: initBtStopScroll in appendStyle reads pager.pagesCount, and
     * addTouchListener attaches to the pager.
     */
    private fun initBanner() {
        initViewPager()
        appendStyle()
        addTouchListener()
        restoreContainer?.also { setDataFromRestore() }
    }

    /**
     * Restores the auto-scroll state and, if the login state is unchanged,
     * the pager position.
     */
    private fun setDataFromRestore() {
        // When auto-scroll is paused, any callback that startUpdate may have queued is cancelled.
        // The position is restored only if the login state matches the one saved in the container.
        if (!isRunning) updateHandler.removeCallbacks(updateRunnable)
        checkBtRun()
        restoreContainer?.takeIf { isLogin() == it.isLogin }?.also {
            pager.setCurrentItem(it.lastVisibleItem)
        }
    }

    /**
     * Sets the auto-scroll interval and restarts the update.
     *
     * @param updateRateInSeconds - the interval between banner switches in seconds.
     */
    fun startUpdate(updateRateInSeconds: Int) {
        // For example, 5 gives updateRate 5000 ms.
        updateRate = updateRateInSeconds * 1000
        startUpdate()
    }

    private fun initViewPager() {
        initIndicator()
        // The height comes from the banner type: fixed dimensions for Promotion1 and Promotion2,
        // screen width divided by an aspect-ratio resource for Promotion3, and 0 otherwise.
        val bannerViewType = BannerViewType.fromId(styleId)
        var bannerHeight = when (bannerViewType) {
            BannerViewType.Promotion1 -> resources.getDimensionPixelOffset(R.dimen.main_screen_promotions3_banner_height)
            BannerViewType.Promotion2 -> resources.getDimensionPixelOffset(R.dimen.main_screen_promotions_banner_section_height)
            BannerViewType.Promotion3 -> (AndroidUtils.screenWidth /
                    AndroidUtils.getFloatResourceValue(
                        resources, R.dimen.main_screen_promotions_banner_aspect_ratio
                    )).roundToInt()

            else -> 0
        }
        // A positive height from the config's aspect ratio overrides the type-based height.
        bannerHeight = generateAspectHeight().takeIf { it > 0 } ?: bannerHeight
        pager = CycledViewPagerFactory()
            .viewPager(context, getAdapter(bannerViewType), onUserInteractionCallback)
            .also { it.setOnPageChangeListener(onPageChangeListener) }
        // hadPromotions is already true when update calls initBanner, so the pager starts visible.
        pager.visibility = if (hadPromotions) VISIBLE else GONE
        previousImageView.applyButtonStyle(style.getContentStyle("button:previous"))
        nextImageView.applyButtonStyle(style.getContentStyle("button:next"))
        setDataToIndicator()
        // The pager fills the container's width at the computed height, below a top margin.
        container.addView(
            pager, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bannerHeight
            ).apply {
                setMargins(0, resources.getDimensionPixelSize(R.dimen.banner_margin_top), 0, 0)
            })
    }

    /**
     * Uses the config's width/height ratio for the current orientation, and only if both sides are
     * positive. For example, screenWidth 1080, parentPadding 20 and a 2:1 ratio give (1080 - 40) /
     * 2 = 520. A ratio of 0 returns 0, and initViewPager then keeps its type-based height.
     */
    private fun generateAspectHeight(): Int {
        var ratio = 0f
        val promotionConfig = middleLayer.repository.promotionsConfig
        if (AndroidUtils.isLandscape(context)) {
            promotionConfig.apply {
                if (aspectHeightLandscape > 0 && aspectWidthLandscape > 0) {
                    ratio = aspectWidthLandscape.toFloat() / aspectHeightLandscape
                }
            }
        } else {
            promotionConfig.apply {
                if (aspectWidthPortrait > 0 && aspectHeightPortrait > 0) {
                    ratio = aspectWidthPortrait.toFloat() / aspectHeightPortrait
                }
            }
        }
        return if (ratio > 0) ((AndroidUtils.screenWidth - parentPadding * 2) / ratio).roundToInt()
        else 0
    }

    /**
     * The indicator is initialized.
     */
    private fun initIndicator() {
        // Promotion4 keeps the gravity from the layout. applyGravity then assigns the gravity
        // again from the page-control style.
        val bannerViewType = BannerViewType.fromId(styleId)
        val indicatorLayoutParams = bannersIndicator.layoutParams as FrameLayout.LayoutParams
        val pageControlStyle = style.getContentStyle(PAGE_CONTROL_STYLE)
        indicatorLayoutParams.gravity = when (bannerViewType) {
            BannerViewType.Promotion1 -> Gravity.BOTTOM or Gravity.END
            BannerViewType.Promotion2 -> Gravity.CENTER_VERTICAL or Gravity.END
            BannerViewType.Promotion3 -> Gravity.BOTTOM or Gravity.END
            BannerViewType.Promotion4 -> indicatorLayoutParams.gravity
        }
        bannersIndicator.style = pageControlStyle
        applyGravity(indicatorLayoutParams, pageControlStyle)
    }

    /**
     * The gravity is defined here.
     */
    private fun applyGravity(layoutParams: FrameLayout.LayoutParams, pageControlStyle: Style?) {
        // A null style or an unknown position type falls through to bottom-end.
        layoutParams.gravity =
            when (pageControlStyle?.pageControlPositionType) {
                "top_left" -> Gravity.TOP or Gravity.START
                "top_center" -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
                "top_right" -> Gravity.TOP or Gravity.END
                "bottom_center" -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                "bottom_left" -> Gravity.BOTTOM or Gravity.START
                else -> Gravity.BOTTOM or Gravity.END
            }
    }

    /**
     * @return adapter from banners.
     */
    private fun getAdapter(bannerType: BannerViewType): PageAdapter {
        // The adapter receives this view as its BannerViewListener, so banner callbacks come back
        // here and are forwarded to listener.
        return BannersViewAdapter(
            banners, this, bannerType, style,
            middleLayer
        )
    }

    override fun bannerSelected(promotionItem: PromotionItem) {
        fireBannerSelected(promotionItem)
    }

    override fun onMoreInfoClicked(url: String) {
        listener?.onMoreInfoClicked(url)
    }

    override fun promotionsMoreButtonClicked() {
        listener?.promotionsMoreButtonClicked()
    }

    /**
     * When a position was saved, the pager steps through lastSelected - 1 to lastSelected and
     * touch is re-enabled after updateRunnable disabled it. Removing the pending callback before
     * posting keeps at most one queued, so repeated calls from touch up or cancel do not stack
     * timers.
     */
    fun startUpdate() {
        // Move the pager back to the position saved by stopUpdate()
        if (lastSelected >= 0 && ::pager.isInitialized) {
            pager.setCurrentItem(lastSelected - 1)
            pager.setCurrentItem(lastSelected)
            pager.setUntouchable(false)
        }
        updateHandler.removeCallbacks(updateRunnable)
        if (isRunning)
            updateHandler.postDelayed(updateRunnable, updateRate.toLong())

        checkBtRun()
    }

    /**
     * Saves the position in the companion object, which every BannerView instance shares.
     * isRunning is left unchanged, so this pauses without changing the user's play/pause choice.
     */
    fun stopUpdate() {
        // get the last visible item
        if (::pager.isInitialized) {
            lastSelected = pager.currentItem
        }

        updateHandler.removeCallbacks(updateRunnable)
        checkBtRun()
    }

    private val updateRunnable = object : Runnable {
        override fun run() {
            // Advances only when the adapter has more than one page. It makes the pager
            // untouchable during the auto-scroll, and startUpdate clears that.
            if (::pager.isInitialized && pager.adapter!!.count > 1) {
                pager.setUntouchable(true)
                pager.setCurrentItem(pager.currentItem + 1)
            }
            // The runnable reposts itself while isRunning, which makes the timer a repeating one.
            if (isRunning)
                updateHandler.postDelayed(this, updateRate.toLong())
            checkBtRun()
        }
    }

    /**
     * Stops the auto-scroll while the pager is touched.
     */
    private fun addTouchListener() {
        // Pressing the pager pauses the auto-scroll; lifting the finger or cancelling the touch
        // resumes it.
        pager.setTouchListener(object : CycledViewPager.OnTouchListener {
            override fun onTouchUp() {
                startUpdate()
            }

            override fun onTouchDown() {
                stopUpdate()
            }

            override fun onTouchCancel() {
                startUpdate()
            }
        })
    }

    /**
     * Clears the saved promotion state when the login state has changed.
     */
    private fun checkUserActionLogOut() {
        // Only a change in login state clears promotionCash, and isLoginBefore is updated so this
        // runs once for each change.
        if (isLoginBefore != isLogin()) {
            isLoginBefore = isLogin()
            middleLayer.promotions.promotionCash = null
        }
    }

    private fun appendStyle() {
        applyViewMargins(style)
        title.text = I18N.get("LOBBY_PROMOTION_SECTION_TITLE")
        moreButton.text = I18N.get("LOBBY_CATEGORY_BUTTON_MORE")
        moreButton.setOnClickListener { promotionsMoreButtonClicked() }
        val labelTitleStyle = style.getContentStyle("label:title")
        val buttonMoreInfoStyle = style.getContentStyle("button:more_info")
        initBtStopScroll(style.getContentStyle(STYLE_PLAY_BUTTON))
        // The title bar is hidden when the style defines neither the title label nor the more-info
        // button.
        if (labelTitleStyle != null || buttonMoreInfoStyle != null) {
            title.applyStyle(labelTitleStyle)
            moreButton.applyButtonStyle(buttonMoreInfoStyle)
        } else {
            titleBar.visibility = GONE
        }
    }

    private fun setDataToIndicator() {
        // When both arrows are visible they replace the indicator, and they are hidden for a
        // single page. Otherwise the indicator shows one dot per page.
        if (previousImageView.visibility == VISIBLE && AndroidUtils.isVisible(
                nextImageView
            )
        ) {
            bannersIndicator.visibility = GONE

            previousImageView.setOnClickListener(previousNextClickListener)
            nextImageView.setOnClickListener(previousNextClickListener)
            // Clear buttons if single item
            if (pager.pagesCount == 1) {
                previousImageView.visibility = GONE
                nextImageView.visibility = GONE
            }
        } else {
            bannersIndicator.setBannersCount(pager.pagesCount)
            bannersIndicator.setSelected(0)
            if (pager.pagesCount == 1) bannersIndicator.visibility = GONE
        }
        // currentItem is shifted by one here, so item 1 selects dot 0.
        bannersIndicator.setSelected(pager.currentItem - 1)
    }

    /**
     * Reports the shown banner and updates the indicator.
     */
    private val onPageChangeListener =
        object : CycledViewPager.OnPageChangeListener {
            // newPage indexes banners directly. For LaunchGame banners the event carries the game
            // id in its {gameId} placeholder.
            override fun onPageChanged(newPage: Int) {
                val event = Events.just("promotion_banner_showed")

                if (banners[newPage].action == ActionType.LaunchGame)
                    event.withPlaceholder("{gameId}", banners[newPage].actionData!!.gameId)
                analytics?.sendEvent(event)

                // Update indicator
                if (bannersIndicator.visibility == VISIBLE) {
                    bannersIndicator.setSelected(newPage)
                }
            }
        }

    /**
     * While the user drags, the timer is stopped and the parent is asked not to intercept touch,
     * so a scrolling container does not take over the swipe. The timer restarts on release only if
     * isRunning.
     */
    private val onUserInteractionCallback =
        object : CycledViewPagerFactory.OnUserInteractionCallback {
            override fun onStartInteraction() {
                updateHandler.removeCallbacks(updateRunnable)
                checkBtRun()
                pager.parent.requestDisallowInterceptTouchEvent(true)
            }

            override fun onEndInteraction() {
                if (isRunning)
                    updateHandler.postDelayed(updateRunnable, updateRate.toLong())
                checkBtRun()
                pager.parent.requestDisallowInterceptTouchEvent(false)
            }
        }

    /**
     * binds the arrows in the title of the block with the pager items
     */
    private val previousNextClickListener = OnClickListener { v ->
        updateHandler.removeCallbacks(updateRunnable)
        // After a manual step the timer restarts from the full interval, so auto-advance does not
        // fire right after an arrow tap.
        if (isRunning) {
            updateHandler.postDelayed(updateRunnable, updateRate.toLong())
        }
        checkBtRun()
        when (v.id) {
            R.id.next_imageview -> pager.setCurrentItem(pager.currentItem + 1)
            R.id.previous_imageview -> pager.setCurrentItem(pager.currentItem - 1)
            else -> {
            }
        }
    }

    /**
     * Sets up the play/pause button of the auto-scroll.
     */
    private fun initBtStopScroll(pauseButtonStyle: Style?) {
        // The play/pause control appears only with a style, more than one page and the licensee
        // setting enabled.
        val isShowPauseButton = middleLayer.repository.licenseeSettings.isShowPauseButton

        stopScrollContainer.visibility =
            if (pauseButtonStyle != null && pager.pagesCount > 1 && isShowPauseButton) VISIBLE
            else GONE

        btStopScroll.applyButtonStyle(pauseButtonStyle)
        stopScrollContainer.setOnClickListener {
            // checkBtRun keeps isSelected equal to isRunning, so a selected button means the
            // carousel is running and a tap pauses it; otherwise the tap restarts the timer.
            // isRunning is flipped afterwards.
            when (btStopScroll.isSelected) {
                true -> updateHandler.removeCallbacks(updateRunnable)
                else -> {
                    updateHandler.removeCallbacks(updateRunnable)
                    updateHandler.postDelayed(updateRunnable, updateRate.toLong())
                }
            }
            isRunning = !isRunning
            checkBtRun()
            // On pause, accessibility focus moves to the banner on screen.
            if (!isRunning) talkBackSoundCurrent()
        }
    }

    // Moves accessibility focus to the currently shown banner
    private fun talkBackSoundCurrent() {
        // Finds adapter views whose contentDescription equals the current banner's description,
        // then focuses them and announces them as selected.
        pager.realCurrentItem?.let {
            (pager.adapter as? CycledViewPagerAdapter)?.run {
                items.forEach { view ->
                    if (view.contentDescription == banners[it].description) {
                        view.performAccessibilityAction(
                            AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS,
                            null
                        )
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
                    }
                }
            }
        }
    }

    private fun isLogin(): Boolean {
        return middleLayer.userService.userState.isLoggedIn
    }

    /**
     * A running carousel shows the pause label, because tapping it would pause.
     */
    private fun checkBtRun() {
        btStopScroll.isSelected = isRunning
        stopScrollContainer.contentDescription =
            if (btStopScroll.isSelected) I18N.get("ACCESSIBILITY_PAUSE_CAROUSEL")
            else I18N.get("ACCESSIBILITY_PLAY_CAROUSEL")
    }

    /**
     * Nothing happens when no listener is set.
     */
    private fun fireBannerSelected(promotionItem: PromotionItem) {
        listener?.bannerSelected(promotionItem)
    }
}
