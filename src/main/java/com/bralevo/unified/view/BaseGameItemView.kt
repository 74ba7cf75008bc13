/*
 * Abstract base for a game tile in the lobby: it binds a LobbyGameInfo to its child views, styles
 * them, reflects the game's download, install and update state, and routes taps to a callback.
 * onFinishInflate looks up the child views and attaches the listeners; applyStyle stores the style
 * and styles each child; update binds a game, cancels any earlier subscriptions, loads the icon
 * and ends in onDownloadStateChanged. That method picks the visual state and restarts the progress
 * and jackpot flow collectors in uiScope. gameState is read fresh from middleLayer each time, so
 * middleLayer, a style and gameInfo must be set before update or any state switch runs.
 */
package com.bralevo.unified.view

import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.game.GameLayer
import com.bralevo.game.download.GameState
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.data.games.GameDetailsScreenVersion
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.dialogs.dropdown.DropDownDialog
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.main.findGameSection
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.updateStateDescription
import com.bralevo.unified.utils.corouatines.cancelChildren
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyGameIconBackgroundColor
import com.bralevo.unified.utils.extentions.applyRoleDescription
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setViewBorderColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Base View for game tile
 */
abstract class BaseGameItemView : RelativeLayout, IGameItemView, GlideImageProvider.RecyclableView {
    /**
     * Callback for click events
     */
    override var callback: IGameItemView.ICallback? = null

    var columns = 0f

    /**
     * Main game image
     */
    lateinit var icon: ImageView

    /**
     * Background of placeholder image
     */
    var iconBackground: ImageView? = null

    /**
     * Game favourite mark image
     */
    var iconFav: ImageView? = null
    var iconFavContainer: FrameLayout? = null

    /**
     * Game updating mark image
     */
    var iconUpdating: ImageView? = null

    /**
     * "Ready to play" mark
     */
    var iconPlay: ImageView? = null

    /**
     * Model for that view
     */
    lateinit var gameInfo: LobbyGameInfo
    /**
     * Picks the size key used for the icon image in getIconByType. The three-argument update
     * overwrites it, while the other update overloads reuse it.
     */
    var type: IGameItemView.Type = IGameItemView.Type.TILE_10x10

    /**
     * Game favourite mark click listener
     */
    private val onFavClickListener = OnClickListener {
        // The selection flag is flipped before the container's state description is refreshed and
        // before the callback runs, so both see the new favourite state.
        iconFav!!.isSelected = !iconFav!!.isSelected
        updateFavContainer(iconFav)
        if (callback != null) callback?.onFavouritesToggle(gameInfo, iconFav!!.isSelected)
    }
    /**
     * The tile's touch surface: it receives the touch and click listeners and is hidden while a
     * download, install or update is in progress.
     */
    var rippleView: View? = null
    var wasMeasured = false

    /**
     * RecyclerView that contains that view (parent)
     */
    var parent: RecyclerView? = null
    lateinit var middleLayer: IMiddleLayer
    /**
     * Holds the running download-progress collector. subscribeToGameDownloading starts a new one
     * only while this job is null or no longer active.
     */
    var gameDownloadingJob: Job? = null
    var progressBar: ProgressViewWithAnimation? = null

    /**
     * Game title
     */
    var title: TextView? = null
    var detailedTitle: TextView? = null
    var dotsMenu: View? = null
    var contentBackgroundView: View? = null
    lateinit var dotsMenuStyle: Style
    var style: Style? = null
    /**
     * Same pattern as gameDownloadingJob, for the jackpot value collector.
     */
    var jackpotEventsJob: Job? = null
    var sectionId: String? = null
    var jackpotView: View? = null
    var jackpotValueTv: TextView? = null
    var iconContainer: View? = null
    private var suggestedGameLabel: Button? = null
    var selectedCheckBox: ImageView? = null

    /**
     * Edit mode flag, in this mode a click toggles the selection checkbox
     */
    var isEditMode = false
    /**
     * When false, subscribeToJackpotEvents returns at once and no jackpot value is collected.
     */
    var isShowJackpot = true

    /**
     * Flag which define is item view should show not favorites icon or not
     */
    var hideNotFavoritesIcon = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Reads gameInfo.name, so gameInfo must already be set. The update overloads call update first
     * for this reason.
     */
    private fun setCheckBoxSelected(isSelected: Boolean) {
        selectedCheckBox?.isSelected = isSelected
        selectedCheckBox?.contentDescription = I18N.getFormatted(
            if (isSelected) "GAME_SELECTED_DESCRIPTION" else "GAME_NOT_SELECTED_DESCRIPTION",
            gameInfo.name
        )
    }

    override val transitionView: View
        get() = icon

    override val viewRoot: View
        get() = this

    /**
     * Clicks are ignored while the game is downloading, installing, updating or installing an
     * update. Otherwise it opens the drop-down dialog for this tile and marks the tile as
     * activated.
     */
    private val onMenuClickListener = OnClickListener { view ->
        when (gameState) {
            GameState.Downloading, GameState.Installing, GameState.Updating, GameState.InstallingUpdate -> {}
            else -> {
                val dialog = DropDownDialog()
                dialog.setGameInfoWrapper(DropDownDialog.GameInfoWrapper(this, gameInfo, callback!!))
                val activity = view.context as Activity
                dialog.showDialog(middleLayer, activity.fragmentManager)
                isActivated = true
            }
        }
    }
    /**
     * Flips the checkbox and then reports the new value to the callback. onItemClicked also uses
     * this in edit mode by calling it with a null view, which the lambda never reads.
     */
    private val selectCheckboxListener = OnClickListener {
        setCheckBoxSelected(!selectedCheckBox!!.isSelected)
        callback?.selectClicked(this, gameInfo, selectedCheckBox!!.isSelected)
    }
    /**
     * The given visibility is applied only when favourites are enabled in settings and either
     * hideNotFavoritesIcon is off or the game is a favourite. In every other case the container is
     * forced to GONE.
     */
    private fun setFavoriteIconVisibility(visibility: Int) {
        iconFavContainer?.let {
            if (middleLayer.settings.favoritesEnabled && (!hideNotFavoritesIcon || middleLayer.gameLayer.isFavorite(
                    gameInfo
                ))
            ) {
                it.visibility = visibility
            } else {
                it.visibility = GONE
            }
        }

    }

    /**
     * Each child is styled from the sub-style stored under the matching key in the companion
     * object. A null style only stores null and leaves the views untouched.
     */
    override fun applyStyle(style: Style?) {
        this.style = style
        style?.let {
            applyBasicStyle(it)
            // A custom pressed colour or a disabled ripple both remove the ripple view's
            // background, so its default touch feedback is not drawn.
            if (!TextUtils.isEmpty(it.backgroundPressedColor) || it.isRippleDisabled!!) {
                rippleView?.background = null
            }

            detailedTitle?.applyStyle(it.getContentStyle(LABEL_GAME_DETAILED_TITLE))
            iconPlay?.applyStyle(it.getContentStyle(DOWNLOADED))
            iconUpdating?.applyStyle(it.getContentStyle(UPDATING))
            iconFav?.applyButtonStyle(it.getContentStyle(FAVORITES))
            initFavContainer(iconFav)
            selectedCheckBox?.applyButtonStyle(it.getContentStyle(BUTTON_GAME_CHECKER_ID))

            if (it.getContentStyle(JACKPOT_BACKGROUND) != null) {
                val symbolStyle = it.getContentStyle(JACKPOT_BACKGROUND)
                // When the tile has rounded corners, the jackpot strip rounds only its bottom
                // corners, with the tile's radius, to match the tile's lower edge.
                if (it.cornerRadius != 0) {
                    symbolStyle?.isRoundRightBottom = true
                    symbolStyle?.isRoundLeftBottom = true
                    symbolStyle?.isRoundRightTop = false
                    symbolStyle?.isRoundLeftTop = false
                    symbolStyle?.isRoundLeftTop = false
                    symbolStyle?.cornerRadius = it.cornerRadius
                }
                jackpotView?.applyBasicStyle(
                    it.getContentStyle(JACKPOT_BACKGROUND)
                )
            }

            if (it.getContentStyle(JACKPOT_LABEL) != null) {
                jackpotValueTv?.applyStyle(it.getContentStyle(JACKPOT_LABEL))
            }

            contentBackgroundView?.applyBasicStyle(
                it.getContentStyle(CONTENT_BACKGROUND)
            )

            suggestedGameLabel?.apply {
                applyButtonStyle(it.getContentStyle(SUGGESTED_LABEL))
                setText(I18N["LOBBY_GAME_TILE_SUGGESTED_LABEL"])
            }
            title?.applyStyle(it.getContentStyle(GAME_TITLE))
            iconBackground!!.applyGameIconBackgroundColor(
                it,
                middleLayer.repository.configs.layoutInfo.placeholderBgColor,
                ImageHandlerContainer.instance?.defColor
            )

            it.getContentStyle("loading_bar:progress_game_item_download")?.apply {
                cornerRadius = it.cornerRadius
                progressBar?.applyStyle(this)
            }

            // With image borders the icon, play mark and jackpot strip are inset by the padding
            // dimension on every side. The jackpot strip gets no bottom inset. Without borders the
            // inset is 0, which resets any earlier margins.
            val padding =
                if (it.hasImageBorders() == true) resources.getDimensionPixelOffset(R.dimen.game_view_icon_padding) else 0
            it.borderColor?.let { color ->
                setViewBorderColor(
                    R.dimen.phone_1dp_h,
                    color
                )
            }
            (icon.layoutParams as LayoutParams)
                .setMargins(padding, padding, padding, padding)

            (iconPlay?.layoutParams as? LayoutParams)?.setMargins(
                padding,
                padding,
                padding,
                padding
            )
            (jackpotView?.layoutParams as? LayoutParams)?.setMargins(
                padding,
                padding,
                padding,
                0
            )

            if (it.isNoElevation!!) {
                elevation = 0f
            }
        }
    }

    /**
     * ACTION_DOWN and ACTION_CANCEL return false, so the view's own touch handling still sees
     * them. ACTION_UP returns true, which stops the view's onTouchEvent from turning the same
     * release into a second click. A release inside the view's bounds counts as a click; a release
     * outside only clears the pressed state.
     */
    private val selfTouchListener = OnTouchListener { v, event ->
        var processed = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> setPressedState(true)
            MotionEvent.ACTION_UP -> {
                if (event.x >= 0 && event.x < v.width && event.y >= 0 && event.y < v.height) {
                    onItemClicked()
                } else {
                    setPressedState(false)
                }
                processed = true
            }
            MotionEvent.ACTION_CANCEL -> setPressedState(false)
        }
        processed
    }

    /**
     * Downloading, Updating and Paused keep a progress collector running. Every other state,
     * Installed included, cancels it.
     */
    fun checkGameDownloadingSubscription(gameState: GameState) {
        when (gameState) {
            GameState.Downloading -> subscribeToGameDownloading()
            GameState.Updating -> subscribeToGameDownloading()
            GameState.Installed -> unsubscribeFromGameDownloading()
            GameState.Paused -> subscribeToGameDownloading()
            else -> unsubscribeFromGameDownloading()
        }
    }

    /**
     * The pressed state is copied to the play mark, updating mark and title so their state-list
     * drawables and colours follow the tile.
     */
    private fun setPressedState(isPressed: Boolean) {
        this.isPressed = isPressed
        iconPlay?.isPressed = isPressed
        iconUpdating?.isPressed = isPressed
        title?.isPressed = isPressed
    }

    /**
     * Checks the given view first, then walks up through the View ancestors until it finds a
     * RecyclerView. If none is found, parent keeps its earlier value.
     */
    fun findParent(view: View) {
        if (view is RecyclerView) {
            parent = view
        } else {
            if (view.parent != null && view.parent is View) findParent(view.parent as View)
        }
    }

    /**
     * Adds the left and right margins and paddings of the given view and of every View ancestor.
     * It stops at the first parent that is not a View. Example: a parent with 8px padding on each
     * side and 4px margins on each side, inside a root with 16px side padding, gives 8+8+4+4+16+16
     * = 56.
     */
    fun getContainerOffset(view: ViewParent?): Int {
        var addition = 0
        if (view is View) {
            if (view.layoutParams != null && view.layoutParams is MarginLayoutParams) {
                val params = view.layoutParams as MarginLayoutParams
                addition += params.leftMargin
                addition += params.rightMargin
            }
            addition += view.paddingLeft
            addition += view.paddingRight
            addition += getContainerOffset(view.getParent())
        }
        return addition
    }

    /**
     * Not cached: each read asks the game layer, so two reads in one call can differ if the state
     * changes between them.
     */
    val gameState: GameState
        get() = middleLayer.gameLayer.getGameState(gameInfo)

    fun getIconByType(model: LobbyGameInfo): Uri {
        return when (type) {
            IGameItemView.Type.TILE_10x10 -> getIconImageUri(model, "10x10")
            IGameItemView.Type.TILE_15x10 -> getIconImageUri(model, "15x10")
            IGameItemView.Type.TILE_15x20 -> getIconImageUri(model, "15x20")
            IGameItemView.Type.TILE_30x10 -> getIconImageUri(model, "30x10")
        }
    }

    /**
     * With no style, the icon is requested with its background and without the name. The user's
     * login state is also passed to the model.
     */
    fun getIconImageUri(model: LobbyGameInfo, type: String): Uri {
        return model.getImageIcon(
            type,
            style?.gameIconWithBackground ?: true,
            style?.gameIconWithName ?: false,
            middleLayer.userService.userState.isLoggedIn
        )
    }

    /**
     * The container is the clickable part, so it takes over the icon's content description and the
     * selected or unselected state description.
     */
    fun initFavContainer(iconFavourite: View?) {
        if (iconFavourite == null) return
        iconFavContainer?.contentDescription = iconFavourite.contentDescription
        updateFavContainer(iconFavourite)
    }

    fun updateFavContainer(iconFavourite: View?) {
        if (iconFavourite == null) return
        iconFavContainer?.apply {
            updateStateDescription(
                I18N[if (iconFavourite.isSelected) "SELECTED_DESCRIPTION" else "UNSELECTED_DESCRIPTION"]
            )
        }
    }

    /**
     * The download and jackpot collectors are launched into this scope. Cancelling its children on
     * detach ends those jobs; after that their isActive is false, so the subscribe methods start
     * new collectors on the next bind.
     */
    val uiScope: CoroutineScope = getNewUiScope()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        uiScope.cancelChildren()
    }

    /**
     * Progress is read once, up front, and pushed to the bar only for the four active states.
     * Paused and Installed fall through to the idle look here. A Paused event from the progress
     * flow instead calls switchToPaused, which shows the progress bar.
     */
    fun onDownloadStateChanged(gameState: GameState) {
        val progress = middleLayer.gameLayer.getGameDownloadingProgress(gameInfo)
        setFavoriteIconState()
        when (gameState) {
            GameState.Updating -> {
                switchToUpdating()
                progressBar?.setProgress(progress)
            }
            GameState.InstallingUpdate -> {
                switchToInstalling()
                progressBar?.setProgress(progress)
            }
            GameState.Downloading -> {
                switchToDownloading()
                progressBar?.setProgress(progress)
            }
            GameState.Installing -> {
                switchToInstalling()
                progressBar?.setProgress(progress)
            }
            GameState.WaitingForUpdate, GameState.CheckingUpdate -> switchToCheckingUpdate()
            GameState.Installed -> switchToDownloaded()
            GameState.Paused -> switchToDownloaded()
            else -> switchToDownloaded()
        }
        progressBar?.isClickable = false
        progressBar?.isFocusable = false
        // Re-shows the ripple for every idle state, so the tile is tappable again after a job
        // ends.
        when (gameState) {
            GameState.Downloading, GameState.Installing, GameState.Updating, GameState.InstallingUpdate -> {}
            else -> rippleView?.visibility = VISIBLE
        }
        // Subscriptions are restarted last, after the static state is drawn, so later flow events
        // overwrite it.
        checkGameDownloadingSubscription(gameState)
        subscribeToJackpotEvents()
    }

    /**
     * Every lookup except icon may come back null when a subclass layout lacks that view, which is
     * why those fields are nullable and used with safe calls.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        icon = findViewById(R.id.view_game_icon)
        iconBackground = findViewById(R.id.placeholder_background)
        iconContainer = findViewById(R.id.image_container)
        iconPlay = findViewById(R.id.view_game_icon_play)
        iconUpdating = findViewById(R.id.view_game_icon_updating)
        rippleView = findViewById(R.id.ripple_effect_button)
        iconFav = findViewById(R.id.view_game_icon_favourite)
        iconFavContainer = findViewById(R.id.game_icon_favourite_container_view)
        contentBackgroundView = findViewById(R.id.content_background_view)
        title = findViewById(R.id.view_game_title)
        detailedTitle = findViewById(R.id.game_detailed_title)
        progressBar = findViewById<View>(R.id.view_game_progress) as? ProgressViewWithAnimation
        jackpotView = findViewById(R.id.jackpot_view)
        jackpotValueTv = findViewById(R.id.jackpot_value)
        suggestedGameLabel = findViewById(R.id.suggested_game_icon)
        selectedCheckBox = findViewById(R.id.game_select_checkbox)
        iconFavContainer?.setOnClickListener(onFavClickListener)
        rippleView?.setOnTouchListener(selfTouchListener)
        // Covers clicks that do not pass through the touch listener, such as those performed
        // through accessibility services.
        rippleView?.setOnClickListener {
            onItemClicked()
        }

        selectedCheckBox?.setOnClickListener(selectCheckboxListener)
        selectedCheckBox?.stateListAnimator =
            AnimatorInflater.loadStateListAnimator(context, R.xml.animate_spring)
    }

    /**
     * Releases the images held by the tile's image views through the image provider so a recycled
     * tile does not keep the previous game's bitmaps.
     */
    override fun recycle() {
        GlideImageProvider().apply {
            iconPlay?.let { recycleImage(it) }
            iconFav?.let { recycleImage(it) }
            iconBackground?.let { recycleImage(it) }
            iconUpdating?.let { recycleImage(it) }
            recycleImage(icon)
        }
    }

    override fun update(model: LobbyGameInfo, transitionName: String?) {
        update(model, type, transitionName)
    }

    /**
     * update runs first because setCheckBoxSelected reads gameInfo.name for the checkbox
     * description.
     */
    override fun update(model: LobbyGameInfo, isEditMode: Boolean, isSelected: Boolean) {
        update(model, type, null)
        this.isEditMode = isEditMode
        selectedCheckBox?.visibility = if (isEditMode) VISIBLE else GONE
        setCheckBoxSelected(isSelected)
    }

    /**
     * With no callback, nothing happens except clearing the pressed state. In edit mode a tap only
     * toggles the selection checkbox.
     */
    fun onItemClicked() {
        if (callback != null) {
            if (isEditMode) {
                selectCheckboxListener.onClick(null)
            } else {
                when (middleLayer.gamesRepository.gameDetailsScreenVersion) {
                    // The tile's section is looked up without a filter when the filter category
                    // equals "INITIAL_FILTER_CATEGORY_SELECTED", and by the game's filterId
                    // otherwise. A copy of that section's games goes to the shared holder together
                    // with the clicked game's id, before the callback runs. If there is no adapter
                    // or no matching section, the holder is left unchanged.
                    GameDetailsScreenVersion.TWO -> {
                        // Pass the games of the clicked tile's section to the game details screen
                        val section =
                            if (middleLayer.sortFiltersSectionState.tagFilterCategorySelected == "INITIAL_FILTER_CATEGORY_SELECTED") {
                                (parent?.adapter as? SectionableRecyclerAdapter)?.findGameSection()
                            } else {
                                (parent?.adapter as? SectionableRecyclerAdapter)?.findGameSection(gameInfo.filterId)
                            }
                        section?.copyDataList()?.let {
                            middleLayer.gameListHolderForNewGameDetails.setGameInfoList(
                                it,
                                middleLayer.isNewGamesDetailsScrollDisabled(),
                                gameInfo.id
                            )
                        }
                    }
                    else -> {}
                }
                callback?.onItemClicked(gameInfo, this)
            }
        }
        setPressedState(false)
    }

    /**
     * Also serves recycled tiles. The old jackpot and download collectors are cancelled before
     * gameInfo changes hands, then the closing onDownloadStateChanged subscribes again for the new
     * game. A style must already be applied, because the title checks dereference it with non-null
     * assertions.
     */
    fun update(model: LobbyGameInfo, type: IGameItemView.Type, transitionName: String?) {
        this.type = type
        gameInfo = model
        // The shared element name includes the game id, so each tile's transition to the details
        // screen is unique.
        findViewById<View>(R.id.animation_mock)?.transitionName =
            "gameDetailsFragmentGameIcon" + gameInfo.id
        // Refreshes the checkbox description with the new game's name and keeps the current
        // selection.
        setCheckBoxSelected(selectedCheckBox?.isSelected ?: false)
        unsubscribeFromJackpotEvents()
        unsubscribeFromGameDownloading()
        rippleView?.contentDescription = model.name
        rippleView?.applyRoleDescription(I18N["LOBBY_ACCESSIBILITY_BUTTON_ROLE_DESCRIPTION"])
        ViewCompat.setTransitionName(icon, transitionName)
        title?.run {
            if (!(style?.isHideGameTitle)!!) {
                text = model.name
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        detailedTitle?.run {
            if (!style!!.isHideGameTitle!!) {
                text = middleLayer.gamesRepository.getLocalizedGameType(gameInfo)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        suggestedGameLabel?.visibility = if (model.isSuggestedGame) VISIBLE else GONE
        val padding =
            if (style?.hasImageBorders() == true) resources.getDimensionPixelOffset(R.dimen.game_view_icon_padding) else 0
        // The play mark is placed either as a square of the 31dp dimension in the icon container's
        // bottom-right corner, or at the play-icon size in its top-left corner. Both use the same
        // border inset as applyStyle.
        if (gameInfo.isPlayIconBottomRight) {
            val layoutParams = LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.phone_31dp_h),
                context.resources.getDimensionPixelSize(R.dimen.phone_31dp_h)
            )
            layoutParams.addRule(ALIGN_BOTTOM, R.id.image_container)
            layoutParams.addRule(ALIGN_RIGHT, R.id.image_container)
            layoutParams.setMargins(padding, padding, padding, padding)
            iconPlay?.layoutParams = layoutParams
        } else {
            val layoutParams = LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.play_icon_width),
                context.resources.getDimensionPixelSize(R.dimen.play_icon_height)
            )
            layoutParams.addRule(ALIGN_TOP, R.id.image_container)
            layoutParams.addRule(ALIGN_LEFT, R.id.image_container)
            layoutParams.setMargins(padding, padding, padding, padding)
            iconPlay?.layoutParams = layoutParams
        }
        // Loads the icon for the current tile type with rounded corners of the 3dp dimension. The
        // placeholder background image is set separately underneath.
        val builder = GlideImageProvider.ImageLoaderBuilder.forView(icon)
            .path(getIconByType(gameInfo))
        builder.radius = context.resources.getDimension(R.dimen.phone_3dp_w).toInt()
        builder.build()
        iconBackground?.setImageResource(
            AndroidUtils.drawableByName(
                context,
                middleLayer.repository.configs.layoutInfo.placeholderImage
            )
        )
        onDownloadStateChanged(gameState)
    }

    /**
     * Syncs the star with the favourite flag stored in the game layer, which undoes any local
     * toggle the layer has not recorded.
     */
    fun setFavoriteIconState() {
        iconFav?.let {
            it.isSelected = middleLayer.gameLayer.isFavorite(gameInfo)
            updateFavContainer(it)
        }
    }

    fun setFavoritesClickable(isClickable: Boolean) {
        iconFavContainer?.isClickable = isClickable
    }

    fun setTitleSingleLine() {
        title?.apply {
            setSingleLine(true)
            maxLines = 1
        }
    }

    /**
     * Stops collecting the game download progress.
     */
    fun unsubscribeFromGameDownloading() {
        gameDownloadingJob.cancelSafely()
    }

    /**
     * Collects the game download progress and changes the UI state of the tile accordingly.
     */
    fun subscribeToGameDownloading() {
        if (gameDownloadingJob?.isActive != true) {
            gameDownloadingJob = middleLayer.gameLayer.getGameDownloadProgressFlow(gameInfo)
                .flowOn(Dispatchers.IO)
                .onEach { event ->
                    when (event) {
                        is GameLayer.ProgressEvent.Downloading -> switchToDownloading()
                        is GameLayer.ProgressEvent.Error -> switchToDownloaded()
                        is GameLayer.ProgressEvent.Installing -> switchToInstalling()
                        is GameLayer.ProgressEvent.Paused -> switchToPaused()
                        is GameLayer.ProgressEvent.Updating -> switchToUpdating()
                    }

                    // Error events carry no progress to apply; the tile simply returns to its idle
                    // look.
                    if (event !is GameLayer.ProgressEvent.Error) {
                        progressBar?.setProgress(event.progress)
                    }
                }.onCompletion {
                }
                .catch { e ->
                    Logger.logEx(e)
                }
                .launchIn(uiScope)
        }
    }

    /**
     * Null jackpot values are skipped. The jackpot views turn visible only when the first non-null
     * value arrives, after unsubscribeFromJackpotEvents has left them INVISIBLE.
     */
    fun subscribeToJackpotEvents() {
        if (!isShowJackpot)
            return
        if (jackpotEventsJob?.isActive != true) {
            jackpotEventsJob = middleLayer.gameLayer.getSimpleGameJackpotFlow(gameInfo)
                .flowOn(Dispatchers.IO)
                .onEach {
                    it?.let {
                        jackpotValueTv?.apply {
                            jackpotView?.visibility = View.VISIBLE
                            jackpotValueTv?.visibility = View.VISIBLE
                            text = it
                        }
                    }
                }.onCompletion {
                }
                .catch { e ->
                    Logger.logEx(e)
                }
                .launchIn(uiScope)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the jackpot strip's space in the layout while a new value
     * is awaited.
     */
    fun unsubscribeFromJackpotEvents() {
        jackpotView?.visibility = View.INVISIBLE
        jackpotValueTv?.visibility = View.INVISIBLE
        jackpotEventsJob.cancelSafely()
    }

    fun switchToCheckingUpdate() {
        validateVisibility(false)
        rippleView?.visibility = VISIBLE
        iconPlay?.visibility = GONE
        iconUpdating?.visibility = VISIBLE
    }

    /**
     * The play mark is shown only when the game is fully installed. Paused, not-downloaded and
     * other states leave it hidden.
     */
    fun switchToDownloaded() {
        validateVisibility(false)
        rippleView?.visibility = VISIBLE
        if (gameState == GameState.Installed) {
            iconPlay?.visibility = VISIBLE
        } else {
            iconPlay?.visibility = GONE
        }
        iconUpdating?.visibility = GONE
    }

    fun switchToDownloading() {
        validateVisibility(true)
        rippleView?.visibility = GONE
        iconPlay?.visibility = GONE
        iconUpdating?.visibility = GONE
    }

    /**
     * The updating mark stays visible only while an update is being installed, as opposed to a
     * first install.
     */
    fun switchToInstalling() {
        validateVisibility(true)
        rippleView?.visibility = GONE
        iconPlay?.visibility = GONE
        iconUpdating?.visibility =
            if (gameState === GameState.InstallingUpdate) VISIBLE else GONE
    }

    fun switchToPaused() {
        validateVisibility(true)
        rippleView?.visibility = GONE
        iconPlay?.visibility = GONE
        iconUpdating?.visibility = GONE
    }

    fun switchToUpdating() {
        validateVisibility(true)
        rippleView?.visibility = GONE
        iconPlay?.visibility = GONE
        iconUpdating?.visibility = VISIBLE
    }

    /**
     * When the tile has no progress bar, the idle branch runs even for active states, so the
     * favourite icon stays governed by setFavoriteIconVisibility.
     */
    fun validateVisibility(showProgress: Boolean) {
        if (showProgress && progressBar != null) {
            setFavoriteIconVisibility(View.GONE)
            progressBar?.visibility = View.VISIBLE
        } else {
            setFavoriteIconVisibility(View.VISIBLE)
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Only stores the flag. It takes effect on the next validateVisibility call, for example
     * through the next update.
     */
    fun hideNotFavoritesIcon(hideNotFavoritesTile: Boolean) {
        hideNotFavoritesIcon = hideNotFavoritesTile
    }

    /**
     * Keys for looking up sub-styles in a Style through getContentStyle.
     */
    companion object {
        const val GAME_TITLE = "label:game_title"
        const val DOWNLOADED = "imageview:downloaded"
        const val UPDATING = "imageview:updating"
        const val FAVORITES = "button:favorites"
        const val JACKPOT_BACKGROUND = "view:jackpot_background"
        const val JACKPOT_LABEL = "label:jackpot_label"
        const val SUGGESTED_LABEL = "button:suggested_label"
        const val BUTTON_GAME_CHECKER_ID = "button:button_game_checker_id"
        const val LABEL_GAME_DETAILED_TITLE = "label:game_detailed_title"
        const val CONTENT_BACKGROUND = "imageview:content_background"
        const val COLOR_BACKGROUND = "color:background"
    }
}
