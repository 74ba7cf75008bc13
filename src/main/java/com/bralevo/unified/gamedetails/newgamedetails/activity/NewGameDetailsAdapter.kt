/*
 * Shows one game card per LobbyGameInfo in a horizontally paged RecyclerView, where the card at
 * the pager's current position can animate between a collapsed card and an expanded, near
 * full-width view. Binding runs through onBindViewHolder, then bind, then initData, which sizes
 * the card, picks its collapsed or expanded layout, wires the click listeners and starts a Glide
 * image load into the holder's own target. Text is filled when the view attaches to the window and
 * cleared when it detaches, and outside callers push download or install state through
 * bindUpdateUIGameState and the subtitle through bindUpdateSubtitle. The adapter-level fields
 * isInitialized, animator and currentItemPositionInPager are shared by every holder, so
 * updateCurrentItemPositionInPager must be kept in step with the pager for taps to expand or
 * scroll correctly.
 */
package com.bralevo.unified.gamedetails.newgamedetails.activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.OvershootInterpolator

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.updateLayoutParams
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bralevo.game.GameLayer
import com.bralevo.game.download.GameState
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.databinding.FragmentNewGameDetailsItemBinding
import com.bralevo.unified.utils.darkenColor
import com.bralevo.unified.utils.removeAccessibilityActionClick
import com.bralevo.unified.utils.updateStateDescription
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.applyTextColor
import com.bralevo.unified.utils.extentions.applyTextStyleNonScalable
import com.bralevo.unified.utils.extentions.createGradientDrawable

/**
 * initItemPosition, initCurrentItemPosition and initItemState only shape the first bind of the
 * current item; startPostponedEnterTransition runs after every successful image load.
 */
class NewGameDetailsAdapter(
    private val middleLayer: MiddleLayer,
    gameSource: String,
    private val showFavouriteIcon: Boolean,
    private val initItemPosition: Int,
    private val initCurrentItemPosition: Int,
    private val initItemState: ItemState,
    private val isLandscapeMode: Boolean,
    private val isTablet: Boolean,
    private val itemStateListener: ItemStateListener,
    private val gameActionListener: GameActionListener,
    private val startPostponedEnterTransition: () -> Unit
) : ListAdapter<LobbyGameInfo, NewGameDetailsAdapter.GameViewHolder>(DIFF_CALLBACK) {

    /**
     * Built once, with gameSource passed as both arguments, and handed unchanged to the real-play
     * and demo run callbacks.
     */
    private val analyticsParams = GameLayer.Helper.analyticsParams(gameSource, gameSource)
    /**
     * Read once at construction and shared by all holders; the background mode, image type, corner
     * radius and every text and button style come from this one config.
     */
    private val gameInfoConfig = middleLayer.lobbyRepository.commonStyles.requireConfigStyle("screen_game_info:new_game_info")
    /**
     * Becomes true after the first bind of the current item, so an Expanded initItemState is
     * applied only once; later binds of the current item start collapsed.
     */
    private var isInitialized = false
    /**
     * One animator for the whole adapter: starting an expand or collapse on any holder cancels
     * whatever animation another holder was running.
     */
    private var animator: ValueAnimator? = null
    /**
     * Exactly one of these three flags is true: a non-blank config colour wins, then a gradient
     * style, and otherwise the colour comes from a palette of the loaded image.
     */
    private val isBackgroundColor = !gameInfoConfig.backgroundColor.isNullOrBlank()
    private val isGradientBackgroundColor = !isBackgroundColor && gameInfoConfig.gradientStyle != null
    /**
     * Example: backgroundColor is null and gradientStyle is null, so the first two flags are false
     * and this one is true.
     */
    private val isPalletBackgroundColor = !isBackgroundColor && !isGradientBackgroundColor
    /**
     * Stays NO_POSITION until the pager reports a page, and no adapterPosition equals NO_POSITION,
     * so until then every tap on a card asks the listener to scroll.
     */
    private var currentItemPositionInPager = RecyclerView.NO_POSITION
    /**
     * Phones in landscape always use "10x10"; otherwise the config's imageUrl field is used as the
     * image type, with "15x10" as the default. The value feeds both the icon URI and the image
     * height ratio in initData.
     */
    private val imageType: String by lazy {
        if (isLandscapeMode && !isTablet) {
            "10x10"
        } else {
            gameInfoConfig.getContentStyle("imageview:icon_image")?.imageUrl ?: "15x10"
        }
    }

    fun updateCurrentItemPositionInPager(position: Int) {
        currentItemPositionInPager = position
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        // The position is stored on the item view as its tag, for use outside the holder.
        holder.itemView.tag = position
        holder.bind(getItem(position), middleLayer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder =
        GameViewHolder(FragmentNewGameDetailsItemBinding.inflate(LayoutInflater.from(parent.context)))

    override fun onViewAttachedToWindow(holder: GameViewHolder) {
        // The holder fills its text before the listener hears of the attach, and on detach the
        // listener is told before the text is cleared, so the listener sees filled text in both
        // calls.
        holder.onViewAttachedToWindow()
        itemStateListener.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: GameViewHolder) {
        itemStateListener.onViewDetachedFromWindow(holder)
        holder.onViewDetachedFromWindow()
    }

    override fun onViewRecycled(holder: GameViewHolder) {
        // Clearing the holder's target cancels any pending load, so a late bitmap for an earlier
        // game cannot land in a reused view; Glide then calls onLoadCleared.
        Glide.with(holder.itemView.context).clear(holder.customTarget)
    }

    /**
     * Holds one card. bind must run before the view attaches, because the attach handler reads the
     * lateinit mGameInfo.
     */
    inner class GameViewHolder(val binding: FragmentNewGameDetailsItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private lateinit var mMiddleLayer: MiddleLayer
        lateinit var mGameInfo: LobbyGameInfo
        private var dotsAnimator: ValueAnimator? = null
        /**
         * One target per holder, reused for every bind; loading into the same target again makes
         * Glide drop the earlier request on it.
         */
        val customTarget: CustomTarget<Bitmap> = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                binding.gameImageView.setImageBitmap(resource)
                // In palette mode the background is worked out asynchronously from the loaded
                // bitmap; the other modes were already applied by applyCardStyle.
                if (isPalletBackgroundColor) {
                    createPaletteAsyncAndSetBackground(resource)
                }
                // Runs on every successful load, not only the first one.
                startPostponedEnterTransition()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                binding.gameImageView.setImageDrawable(placeholder)
            }
        }

        /**
         * Only the height is fixed here, from the collapsed size; initData later replaces the
         * card's layout params on every bind.
         */
        init {
            val size = calculateCardWidthHeight()
            binding.gameCardView.updateLayoutParams {
                height = size.second
            }
        }

        fun bind(gameInfo: LobbyGameInfo, middleLayer: MiddleLayer) {
            this.mGameInfo = gameInfo
            this.mMiddleLayer = middleLayer
            initData()
        }

        /**
         * Called from outside the adapter; the subtitle is not set in bind and is emptied again on
         * detach.
         */
        fun bindUpdateSubtitle(text: String) {
            binding.gameSubtitleTextView.text = text
        }

        /**
         * Maps each visual state to one set of visible controls. Deleting and Failed leave the
         * current controls unchanged; Installing, InstallingUpdate and Downloaded show the
         * progress view without a number, which also clears the card's state description.
         */
        fun bindUpdateUIGameState(visualGameState: VisualGameState) {
            when (visualGameState) {
                VisualGameState.Non -> {
                    showPlayButton()
                }

                VisualGameState.Deleting -> {
                }

                is VisualGameState.Downloading -> {
                    showDownloadProgress(visualGameState.progress)
                }

                is VisualGameState.Updating -> {
                    showDownloadProgress(visualGameState.progress)
                }

                is VisualGameState.InstalledLoggedIn -> {
                    showPlayForRealAndDemoButtons(visualGameState.supportedDemoButton)
                }

                is VisualGameState.InstalledLoggedOut -> {
                    showPlayForRealAndDemoButtons(visualGameState.supportedDemoButton)
                }

                is VisualGameState.WaitingForUpdateLoggedIn -> {
                    showPlayForRealAndDemoButtons(visualGameState.supportedDemoButton)
                }

                is VisualGameState.WaitingForUpdateLoggedOut -> {
                    showPlayForRealAndDemoButtons(visualGameState.supportedDemoButton)
                }

                VisualGameState.Installing -> {
                    showDownloadProgress()
                }

                VisualGameState.InstallingUpdate -> {
                    showDownloadProgress()
                }

                VisualGameState.Paused -> {
                    showPausedProgress()
                }

                VisualGameState.Downloaded -> {
                    showDownloadProgress()
                }

                is VisualGameState.CheckingUpdate -> {
                    showPlayForRealAndDemoButtons(visualGameState.supportedDemoButton)
                }

                VisualGameState.Failed -> {
                }
            }
        }

        private fun getCardHorizontalMargin(): Int {
            return binding.root.context.resources.getDimensionPixelSize(R.dimen.card_horizontal_margin)
        }

        private fun getCardHorizontalMarginExpanded(): Int {
            return binding.root.context.resources.getDimensionPixelSize(R.dimen.card_horizontal_margin_expanded)
        }

        private fun getCardHorizontalPadding(): Int {
            return binding.root.context.resources.getDimensionPixelSize(R.dimen.card_horizontal_padding)
        }

        /**
         * A positive card_width_tablet fixes the card width; zero or less means the width comes
         * from the screen width instead.
         */
        private fun getCardWidthTablet(): Int {
            return binding.root.context.resources.getDimensionPixelSize(R.dimen.card_width_tablet)
        }

        private fun getCardHeight(): Int {
            return binding.root.context.resources.getDimensionPixelSize(R.dimen.card_height)
        }

        /**
         * Collapsed card size. Example: with no tablet width, a 1080 px screen and a 40 px margin
         * give a width of 1000; in portrait the height is 1000 * 1.1 = 1100, and in landscape it
         * is the card_height dimension.
         */
        private fun calculateCardWidthHeight(): Pair<Int, Int> {
            val width = if (getCardWidthTablet() > 0) {
                getCardWidthTablet()
            } else {
                AndroidUtils.screenWidth - getCardHorizontalMargin() * 2
            }
            val height = if (isLandscapeMode) {
                getCardHeight()
            } else {
                (width * 1.1f).toInt()
            }

            return Pair(width, height)
        }

        /**
         * Expands only from fully collapsed progress 0, so taps during an animation or on an
         * expanded card do nothing.
         */
        fun expandItem() {
            val progress = binding.motionLayout.progress
            if (progress == 0f) {
                changeTextDescriptionFade(false)
                startExpandItemAnim()
            }
        }

        private fun initData() {
            // A name unique per game id, so the shared-element transition matches this card to the
            // game icon on the other screen.
            binding.motionLayout.transitionName = "gameDetailsFragmentGameIcon" + mGameInfo.id
            binding.gameImageView.updateLayoutParams<ViewGroup.LayoutParams> {
                val width = if (getCardWidthTablet() > 0) {
                    getCardWidthTablet()
                } else {
                    AndroidUtils.screenWidth - getCardHorizontalMargin() * 2 -
                            binding.gameImageView.marginLeft - binding.gameImageView.marginRight
                }
                // "15x10" images use a 1.6 ratio, for example a width of 1000 gives a height of
                // 625; any other type makes the image square.
                height = (width / if (imageType == "15x10") 1.6f else 1f).toInt()
            }
            binding.motionLayout.run {
                // A negative initCurrentItemPosition falls back to initItemPosition.
                val currentItemPosition =
                    if (initCurrentItemPosition < 0) initItemPosition else initCurrentItemPosition
                val itemPosition = this@GameViewHolder.adapterPosition
                if (itemPosition == currentItemPosition) {
                    val currentWidth: Int
                    // The expanded layout is used only when this is the first bind of the current
                    // item and initItemState is Expanded; every other bind of the current item
                    // collapses it and tells the listener Collapsed.
                    if (isInitialized || initItemState != ItemState.Expanded) {
                        changeTextDescriptionFade(true)
                        val size = calculateCardWidthHeight()
                        currentWidth = size.first
                        setLayoutParams(ViewGroup.MarginLayoutParams(currentWidth, size.second))
                        val horizontalPadding = getCardHorizontalPadding()
                        setPadding(
                            horizontalPadding,
                            paddingTop,
                            horizontalPadding,
                            paddingBottom
                        )
                        setProgress(0f)
                        updateCornerRadiusCardView(0f)
                        this@NewGameDetailsAdapter.itemStateListener.onItemStateChange(ItemState.Collapsed)
                    } else {
                        changeTextDescriptionFade(false)
                        // Expanded: the width is the screen minus the expanded margins, the height
                        // matches the parent, there is no horizontal padding and the progress is
                        // 1.
                        currentWidth = AndroidUtils.screenWidth - getCardHorizontalMarginExpanded() * 2
                        setLayoutParams(ViewGroup.MarginLayoutParams(currentWidth, ViewGroup.LayoutParams.MATCH_PARENT))
                        setPadding(
                            0,
                            paddingTop,
                            0,
                            paddingBottom
                        )
                        setProgress(1f)
                        updateCornerRadiusCardView(1f)
                        this@NewGameDetailsAdapter.itemStateListener.onItemStateChange(ItemState.Expanded)
                    }
                    val params = layoutParams
                    if (params is ViewGroup.MarginLayoutParams) {
                        // With a single item the card is centred. Example: a 1080 px screen and a
                        // 1000 px card give a left margin of 40.
                        params.setMargins(
                            if (itemCount == 1)
                                (AndroidUtils.screenWidth - currentWidth) / 2 // center the item if there is only one item in the pager
                            else
                                0,
                            params.topMargin,
                            params.rightMargin,
                            params.bottomMargin
                        )
                        layoutParams = params
                    }
                    isInitialized = true
                } else {
                    val size = calculateCardWidthHeight()
                    setLayoutParams(ViewGroup.MarginLayoutParams(size.first, size.second))
                    val horizontalPadding = getCardHorizontalPadding()
                    setPadding(
                        horizontalPadding,
                        paddingTop,
                        horizontalPadding,
                        paddingBottom
                    )
                    changeTextDescriptionFade(true)
                    updateCornerRadiusCardView(0f)
                }
            }
            initStyle()

            if (showFavouriteIcon) {
                binding.gameFavouriteImageContainerView.visibility = View.VISIBLE
                // The selected flag is flipped before the callback runs, and the state description
                // follows the new value at once, without waiting for the callback's outcome.
                binding.gameFavouriteImageContainerView.setOnClickListener {
                    val selected = binding.gameFavouriteImageView.isSelected
                    binding.gameFavouriteImageView.isSelected = !selected
                    gameActionListener.onFavoriteGameIconClicked(mGameInfo, !selected)

                    binding.gameFavouriteImageContainerView.updateStateDescription(
                        I18N.get(if (!selected) "SELECTED_DESCRIPTION" else "UNSELECTED_DESCRIPTION")
                    )
                }
                // The initial favourite state is read from the game layer on each bind.
                val favorite = middleLayer.gameLayer.isFavorite(mGameInfo)
                binding.gameFavouriteImageView.isSelected = favorite
                binding.gameFavouriteImageContainerView.updateStateDescription(
                    I18N.get(if (favorite) "SELECTED_DESCRIPTION" else "UNSELECTED_DESCRIPTION")
                )
            } else {
                binding.gameFavouriteImageContainerView.visibility = View.GONE
                binding.gameFavouriteImageContainerView.setOnClickListener(null)
            }

            // On the current card a tap expands it only when the lobby allows expansion and the
            // game has a non-blank description; on any other card the tap asks the listener to
            // scroll there.
            binding.motionLayout.setOnClickListener {
                if (adapterPosition == currentItemPositionInPager) {
                    if (middleLayer.isNewGamesDetailsExpandable() &&
                        !mGameInfo.description.isNullOrBlank()
                    ) {
                        expandItem()
                    }
                } else {
                    // scroll to this item
                    itemStateListener.onGoToItem(adapterPosition)
                }
            }

            binding.collapseImageView.setOnClickListener {
                // Collapsing is only honoured on the card the pager currently shows.
                if (adapterPosition == currentItemPositionInPager) {
                    collapseItem()
                }
            }

            binding.playButtonView.setOnClickListener {
                downloadGame()
            }

            binding.playForRealButtonView.setOnClickListener {
                onPlayForRealClicked()
            }

            binding.demoButtonView.setOnClickListener {
                onPlayForFunClicked()
            }

            // The placeholder is looked up by its drawable name from the layout config on every
            // bind.
            val placeholderImage = ContextCompat.getDrawable(
                binding.root.context,
                AndroidUtils.drawableByName(binding.root.context, middleLayer.repository.configs.layoutInfo.placeholderImage)
            )
            // The bitmap arrives in customTarget.onResourceReady, which also starts the postponed
            // transition.
            Glide.with(itemView.context)
                .asBitmap()
                .placeholder(placeholderImage)
                .load(getIconImageUri(mGameInfo, mMiddleLayer))
                .into(customTarget)
        }

        /**
         * When the config leaves them unset, the icon includes its background and omits its name;
         * the login state is also passed in and can change which image is returned.
         */
        private fun getIconImageUri(
            gameInfo: LobbyGameInfo,
            middleLayer: MiddleLayer
        ): Uri {
            return gameInfo.getImageIcon(
                imageType,
                gameInfoConfig.gameIconWithBackground ?: true,
                gameInfoConfig.gameIconWithName ?: false,
                middleLayer.userService.userState.isLoggedIn
            )
        }

        private fun initStyle() {
            applyCardStyle(gameInfoConfig)
            applyButtonStyle(gameInfoConfig)
        }

        /**
         * Each label is styled only when the config has a style for it; otherwise it keeps its
         * current look.
         */
        private fun applyTextStyle(lobbyStyle: Style) {
            lobbyStyle.getContentStyle("label:game_title")?.let {
                binding.gameTitleTextView.applyTextStyleNonScalable(it)
            }
            lobbyStyle.getContentStyle("label:game_info_details")?.let {
                binding.gameSubtitleTextView.applyTextStyleNonScalable(it)
            }
            lobbyStyle.getContentStyle("textview:details_text")?.let {
                binding.gameDescriptionTextView.applyTextStyleNonScalable(it)
            }
        }

        /**
         * Apply Non Background Color text style
         */
        private fun applyPlaceholderTextStyle(lobbyStyle: Style) {
            applyTextStyle(lobbyStyle)
            lobbyStyle.placeholderTextPrimaryColor?.let {
                binding.gameTitleTextView.applyTextColor(it)
                binding.gameDescriptionTextView.applyTextColor(it)
            }
            lobbyStyle.placeholderTextSecondaryColor?.let {
                binding.gameSubtitleTextView.applyTextColor(it)
            }
        }

        /**
         * Config colours go through Color.parseColor, which throws IllegalArgumentException for
         * strings it cannot parse.
         */
        private fun applyCardStyle(lobbyStyle: Style) {
            lobbyStyle.getContentStyle("view:transparent_background_view")?.backgroundColor?.let {
                binding.transparentBackgroundView.setBackgroundColor(Color.parseColor(it))
            }
            if (isBackgroundColor) {
                lobbyStyle.backgroundColor?.let {
                    binding.gameBackgroundView.setBackgroundColor(Color.parseColor(it))
                }
                applyTextStyle(lobbyStyle)
            } else if (isGradientBackgroundColor) {
                binding.gameBackgroundView.background =
                    createGradientDrawable(binding.rootView.context, lobbyStyle, false)
                applyTextStyle(lobbyStyle)
            } else {
                // In palette mode this placeholder background shows until the palette result
                // replaces it.
                lobbyStyle.placeholderBackgroundColor?.let {
                    binding.gameBackgroundView.background = it.createGradientDrawable()
                }
                applyPlaceholderTextStyle(lobbyStyle)
            }

            lobbyStyle.getContentStyle("imageview:icon_image")?.let {
                it.backgroundColor?.let {
                    binding.gameImageView.setBackgroundColor(Color.parseColor(it))
                }
                it.cornerRadius?.let {
                    // The config radius is in dp and is converted to pixels before it becomes the
                    // image's corner size.
                    val radius = it.toInt()
                    binding.gameImageView.shapeAppearanceModel =
                        binding.gameImageView.shapeAppearanceModel
                            .toBuilder()
                            .setAllCornerSizes(AndroidUtils.dpToPixels(binding.root.context, radius).toFloat())
                            .build()
                }
            }
        }

        private fun applyButtonStyle(lobbyStyle: Style) {
            binding.playButtonView.applyButtonStyle(lobbyStyle.getContentStyle("button:download_button"), true)
            binding.installingView.applyStyle(lobbyStyle.getContentStyle("label:installing_text"))
            binding.waitingToInstallView.applyStyle(lobbyStyle.getContentStyle("label:waiting_to_install_text"))
            // The dots use the installing label's style, so they match the text beside them.
            binding.dotsView.applyStyle(lobbyStyle.getContentStyle("label:installing_text"))
            binding.playForRealButtonView.applyButtonStyle(lobbyStyle.getContentStyle("button:game_button"), true)
            binding.demoButtonView.applyButtonStyle(lobbyStyle.getContentStyle("button:game_demo_button"), true)
            binding.gameFavouriteImageView.applyButtonStyle(lobbyStyle.getContentStyle("button:favorites"))
            binding.gameFavouriteImageContainerView.contentDescription =
                I18N.get(lobbyStyle.getContentStyle("button:favorites")?.contentDescription)
            binding.collapseImageView.applyButtonStyle(lobbyStyle.getContentStyle("button:close"))
            binding.progressView.applyStyle(lobbyStyle.getContentStyle("loading_bar:progress_game_item_download"))
        }

        /**
         * Collapses only from fully expanded progress 1.
         */
        fun collapseItem() {
            val progress = binding.motionLayout.progress
            if (progress == 1f) {
                changeTextDescriptionFade(true)
                startCollapseItemAnim()
            }
        }

        /**
         * Accessibility focus moves to the card first. Non and Paused start or resume the download
         * and CheckingUpdate starts an update; in any other state the tap does nothing.
         */
        private fun downloadGame() {
            binding.motionLayout.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                null
            )

            val gameLayer = mMiddleLayer.gameLayer
            when (gameLayer.getGameState(mGameInfo)) {
                GameState.Non,
                GameState.Paused -> {
                    gameLayer.downloadGame(mGameInfo)
                }

                GameState.CheckingUpdate -> {
                    gameLayer.updateGame(mGameInfo, false)
                }

                else -> {
                }
            }
        }

        /**
         * Waiting or checking for an update starts the update, Installed runs the game with the
         * analytics params, and other states ignore the tap.
         */
        private fun onPlayForRealClicked() {
            val gameLayer = mMiddleLayer.gameLayer
            when (gameLayer.getGameState(mGameInfo)) {
                GameState.CheckingUpdate,
                GameState.WaitingForUpdate -> {
                    gameLayer.updateGame(mGameInfo, false)
                }

                GameState.Installed -> {
                    gameActionListener.onRunGame(mGameInfo, analyticsParams)
                }

                else -> {
                }
            }
        }

        /**
         * Demo play acts only while the user is neither logged in nor logging in; in every other
         * login state the tap is ignored.
         */
        private fun onPlayForFunClicked() {
            val gameLayer = mMiddleLayer.gameLayer
            val currentUserState = mMiddleLayer.userService.currentState
            if (LoginState.Loading != currentUserState && LoginState.LoggedIn != currentUserState) {
                when (gameLayer.getGameState(mGameInfo)) {
                    GameState.CheckingUpdate,
                    GameState.WaitingForUpdate -> {
                        gameLayer.updateGame(mGameInfo, false)
                    }

                    GameState.Installed -> {
                        gameActionListener.onRunGameForDemo(mGameInfo, analyticsParams)
                    }

                    else -> {
                    }
                }
            }
        }

        fun onViewAttachedToWindow() {
            setUIData(mGameInfo)
        }

        fun onViewDetachedFromWindow() {
            clearUIData()
        }

        /**
         * Stops the dots animator so it no longer writes to a detached view, and hides every
         * action control until the next bindUpdateUIGameState call.
         */
        private fun clearUIData() {
            stopDotsViewAnimation()
            binding.gameTitleTextView.text = ""
            binding.gameSubtitleTextView.text = ""
            binding.gameDescriptionTextView.text = ""
            binding.playButtonView.visibility = View.GONE
            binding.playForRealButtonView.visibility = View.GONE
            binding.demoButtonView.visibility = View.GONE
            binding.progressView.visibility = View.GONE
            binding.installingView.visibility = View.GONE
            binding.waitingToInstallView.visibility = View.GONE
            binding.dotsView.visibility = View.GONE
        }

        private fun setUIData(gameInfo: LobbyGameInfo) {
            binding.gameTitleTextView.text = gameInfo.name
            binding.gameDescriptionTextView.text = gameInfo.description
        }

        /**
         * Sizes the card for any animation progress. Example: a 1080 screen, expanded margin 16
         * and margin 40 give width 1000 at 0, 1024 at 0.5 and 1048 at 1; the overshoot
         * interpolator briefly pushes progress past the ends, so the width goes past them too.
         */
        private fun updateProgress(motionLayout: MotionLayout, progress: Float) {
            val screenWidth = AndroidUtils.screenWidth
            val width = (screenWidth -
                    (getCardHorizontalMarginExpanded() * 2) * progress -
                    (getCardHorizontalMargin() - (getCardHorizontalMargin() * progress)) * 2)
            // Horizontal padding shrinks linearly from the full card padding at 0 to none at 1;
            // vertical padding is set to 0 on every frame.
            val paddingHorizontal = (getCardHorizontalPadding() - (getCardHorizontalPadding() * progress))
            val marginStart = if (itemCount == 1) ((screenWidth - width) / 2).toInt() else 0
            motionLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                this.width = width.toInt()
                setMargins(marginStart, topMargin, rightMargin, bottomMargin)
            }
            motionLayout.setPadding(
                paddingHorizontal.toInt(),
                0,
                paddingHorizontal.toInt(),
                0
            )
            updateCornerRadiusCardView(progress)
            this@NewGameDetailsAdapter.itemStateListener.onTransitionChange(progress)
        }

        /**
         * Tablets keep the full radius; on phones it shrinks as the card expands, so a 16 dp
         * radius at progress 0.25 becomes 12 dp in pixels. Without a config radius nothing
         * changes.
         */
        private fun updateCornerRadiusCardView(progress: Float) {
            gameInfoConfig.cornerRadius?.let { radius ->
                if (isTablet) {
                    binding.gameCardView.radius =
                        AndroidUtils.dpToPixels(binding.root.context, radius.toInt()).toFloat()
                } else {
                    binding.gameCardView.radius =
                        AndroidUtils.dpToPixels(binding.root.context, radius.toInt()).toFloat() * (1f - progress)
                }
            }
        }

        /**
         * Always scrolls the description back to the top; fade true shows the fading edge and
         * turns scrolling off, and false does the reverse.
         */
        private fun changeTextDescriptionFade(isFade: Boolean) {
            binding.gameDescriptionScrollView.run {
                scrollTo(0, 0)
                isVerticalFadingEdgeEnabled = isFade
                setFadingEdgeLength(
                    binding.root.context.resources.getDimensionPixelSize(R.dimen.text_description_fading_edge_length)
                )
                isScrollable = !isFade
            }
        }

        /**
         * Jumps to the start frame at once and reports StartExpand or StartCollapse before running
         * 250 ms with overshoot. The final Collapsed or Expanded report comes from the frame whose
         * value equals toProgress, which is the last frame since the interpolator returns 1 at the
         * end; an animation cancelled by another start never reports one.
         */
        private fun startAnim(fromProgress: Float, toProgress: Float) {
            animator?.cancel()
            animator = ValueAnimator.ofFloat(fromProgress, toProgress).apply {
                duration = 250
                interpolator = OvershootInterpolator()
                addUpdateListener { valueAnimator ->
                    val progress = valueAnimator.animatedValue as Float
                    binding.motionLayout.apply {
                        updateProgress(this, progress)
                        setProgress(progress)
                    }
                    if (progress == toProgress) {
                        if (progress == 0f) itemStateListener.onItemStateChange(ItemState.Collapsed)
                        else if (progress == 1f) itemStateListener.onItemStateChange(ItemState.Expanded)
                    }
                }
            }
            binding.motionLayout.apply {
                updateProgress(this, fromProgress)
                setProgress(fromProgress)
            }
            itemStateListener.onItemStateChange(
                if (fromProgress < toProgress) ItemState.StartExpand else ItemState.StartCollapse
            )
            animator?.start()
        }

        fun startAutoScrollText() {
            binding.gameTitleTextView.isSelected = true
        }

        fun stopAutoScrollText() {
            binding.gameTitleTextView.isSelected = false
        }

        private fun startCollapseItemAnim() {
            startAnim(1f, 0f)
        }

        private fun startExpandItemAnim() {
            startAnim(0f, 1f)
        }

        private fun showPlayButton() {
            binding.run {
                playButtonView.visibility = View.VISIBLE
                playForRealButtonView.visibility = View.GONE
                demoButtonView.visibility = View.GONE
                progressView.visibility = View.GONE
                installingView.visibility = View.GONE
                waitingToInstallView.visibility = View.GONE
                dotsView.visibility = View.GONE
            }
            stopDotsViewAnimation()
        }

        /**
         * The bar is reset to 0 and the waiting label shown in place of the installing label.
         */
        fun showPausedProgress() {
            binding.run {
                playButtonView.visibility = View.GONE
                playForRealButtonView.visibility = View.GONE
                demoButtonView.visibility = View.GONE
                progressView.visibility = View.VISIBLE
                startDotsViewAnimation()
                progressView.setProgress(0)
                installingView.visibility = View.GONE
                waitingToInstallView.visibility = View.VISIBLE
                dotsView.visibility = View.VISIBLE
            }
        }

        private fun showPlayForRealAndDemoButtons(supportedDemoButton: Boolean) {
            binding.run {
                playButtonView.visibility = View.GONE
                playForRealButtonView.visibility = View.VISIBLE
                demoButtonView.visibility = if (supportedDemoButton) View.VISIBLE else View.GONE
                progressView.visibility = View.GONE
                installingView.visibility = View.GONE
                waitingToInstallView.visibility = View.GONE
                dotsView.visibility = View.GONE
            }
            stopDotsViewAnimation()
        }

        /**
         * With a null progress the bar keeps its last value and the state description is cleared;
         * with a value, the value also goes into the spoken state description.
         */
        private fun showDownloadProgress(progress: Int? = null) {
            binding.run {
                playButtonView.visibility = View.GONE
                playForRealButtonView.visibility = View.GONE
                demoButtonView.visibility = View.GONE
                progressView.visibility = View.VISIBLE
                startDotsViewAnimation()
                installingView.visibility = View.VISIBLE
                waitingToInstallView.visibility = View.GONE
                dotsView.visibility = View.VISIBLE
            }
            if (progress != null) {
                binding.progressView.setProgress(progress)
                binding.motionLayout.updateStateDescription(
                    I18N.getFormatted(
                        "ACCESSIBILITY_GAME_DOWNLOAD_PROGRESS_PERCENT",
                        progress.toString()
                    )
                )
            } else {
                binding.motionLayout.updateStateDescription(null)
            }
        }

        /**
         * Skips a restart while the dots are already running. The value runs from 0 to 4 over 4 s
         * and repeats forever, which gives one more dot each second.
         */
        private fun startDotsViewAnimation() {
            if (dotsAnimator?.isRunning == true) return
            val animator = ValueAnimator.ofFloat(0f, 4f).apply {
                duration = 4000L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    val dotsString = dotsString(it.animatedValue as Float)
                    binding.dotsView.text = dotsString
                }
            }
            dotsAnimator = animator
            animator.start()
        }

        private fun stopDotsViewAnimation() {
            dotsAnimator?.cancel()
            dotsAnimator = null
        }

        /**
         * The ranges overlap at their ends and the first match wins, so 1.0 gives "", 2.5 gives
         * ".." and anything from 3 up gives "...".
         */
        private fun dotsString(progress: Float): String {
            return when (progress) {
                in 0f..1f -> ""
                in 1f..2f -> "."
                in 2f..3f -> ".."
                else -> "..."
            }
        }

        /**
         * The palette is generated off the main thread. The dominant colour, gray if none is
         * found, fades down to a 30% darker shade, and that darker shade also colours the button
         * and progress text.
         */
        private fun createPaletteAsyncAndSetBackground(bitmapFrom: Bitmap) {
            Palette.from(bitmapFrom).generate { palette ->
                if (palette != null) {
                    val dominantColor = palette.getDominantColor(Color.GRAY)
                    val gradientDrawable = GradientDrawable().apply {
                        colors = arrayListOf(
                            dominantColor,
                            dominantColor.darkenColor(0.3f)
                        ).toIntArray()
                        orientation = GradientDrawable.Orientation.TOP_BOTTOM
                        gradientType = GradientDrawable.LINEAR_GRADIENT
                        shape = GradientDrawable.RECTANGLE
                    }
                    binding.gameBackgroundView.background = gradientDrawable
                    val textColor = dominantColor.darkenColor(0.3f)
                    binding.playButtonView.applyTextColor(textColor)
                    binding.playForRealButtonView.applyTextColor(textColor)
                    binding.installingView.applyTextColor(textColor)
                    binding.waitingToInstallView.applyTextColor(textColor)
                    binding.dotsView.applyTextColor(textColor)
                }
            }
        }

        /**
         * A blank description becomes null. On the current card the click action stays only when
         * it can expand; a non-expandable current card loses it, and other cards keep theirs for
         * scrolling.
         */
        fun updateAccessibility() {
            binding.motionLayout.contentDescription = makeCardDescription().let { if (it.isBlank()) null else it }
            binding.motionLayout.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)

            if (adapterPosition == currentItemPositionInPager) {
                if (middleLayer.isNewGamesDetailsExpandable() &&
                    !mGameInfo.description.isNullOrBlank()
                ) {
                    return
                }
                binding.motionLayout.removeAccessibilityActionClick()
            }
        }

        /**
         * Joins the visible texts and button descriptions line by line, then adds the 1-based
         * position with the item count and a swipe hint chosen by position. trim drops the empty
         * lines left by blank fields at either end.
         */
        private fun makeCardDescription(): String {
            val sb = StringBuilder()
            sb.append(binding.gameTitleTextView.text.toString())
            sb.append("\n")
            sb.append(binding.gameSubtitleTextView.text.toString())
            sb.append("\n")
            sb.append(binding.gameDescriptionTextView.text.toString())
            if (binding.playButtonView.isVisible) {
                sb.append("\n")
                sb.append(binding.playButtonView.contentDescription)
            }
            if (binding.demoButtonView.isVisible) {
                sb.append("\n")
                sb.append(binding.demoButtonView.contentDescription)
            }
            if (binding.playForRealButtonView.isVisible) {
                sb.append("\n")
                sb.append(binding.playForRealButtonView.contentDescription)
            }
            sb.append("\n")
            sb.append(
                String.format(
                    I18N.get("LOBBY_CARD_INDICATOR_DESCRIPTION"),
                    adapterPosition + 1, itemCount
                )
            )
            if (itemCount > 1) {
                when (adapterPosition) {
                    0 -> {
                        sb.append("\n")
                        sb.append(I18N.get("LOBBY_SWIPE_LEFT_GAME_DESCRIPTION"))
                    }
                    itemCount - 1 -> {
                        sb.append("\n")
                        sb.append(I18N.get("LOBBY_SWIPE_RIGHT_GAME_DESCRIPTION"))
                    }
                    else -> {
                        sb.append("\n")
                        sb.append(I18N.get("LOBBY_SWIPE_LEFT_RIGHT_GAME_DESCRIPTION"))
                    }
                }
            }
            return sb.toString().trim()
        }
    }

    companion object {
        /**
         * Items match by id, and their contents are compared with equals, which the lint
         * suppression below accepts.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LobbyGameInfo>() {
            override fun areItemsTheSame(oldItem: LobbyGameInfo, newItem: LobbyGameInfo): Boolean {
                return oldItem.id == newItem.id
            }

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: LobbyGameInfo, newItem: LobbyGameInfo): Boolean {
                return oldItem == newItem
            }
        }
    }
}
