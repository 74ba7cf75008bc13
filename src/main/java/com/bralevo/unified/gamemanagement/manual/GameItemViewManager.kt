/*
 * A list item for game management that shows one game's icon, title, favourite toggle, selection
 * checkbox, last-played date, size labels and download progress bar. newInstance inflates the
 * layout, sets the middle layer and applies a Style, and update must then run before the view is
 * attached, because onAttachedToWindow rereads gameInfo. While the view is attached, two
 * game-layer flows drive onDownloadStateChanged and the progress bar on uiScope, and detaching
 * cancels those jobs. Clicks on the favourite or the checkbox flip the local selected state first
 * and then report the new value through ICallback.
 */
package com.bralevo.unified.gamemanagement.manual

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.percentlayout.widget.PercentRelativeLayout
import com.bralevo.game.download.GameState
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.gamemanagement.manual.tiles.GameTile
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.updateStateDescription
import com.bralevo.unified.utils.corouatines.cancelChildren
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.applyGameIconBackgroundColor
import com.bralevo.unified.utils.extentions.setCorners
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setViewBorderColor
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.ProgressViewWithAnimation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Both constructors need a non-null AttributeSet, so the view is created by XML inflation, and
 * onFinishInflate binds the child views that the other methods read.
 */
class GameItemViewManager : PercentRelativeLayout {

    private lateinit var icon: ImageView
    private lateinit var iconBackground: ImageView
    private lateinit var title: TextView
    private lateinit var iconFav: ImageView
    private lateinit var iconFavContainer: FrameLayout
    private lateinit var progressBar: ProgressViewWithAnimation
    private lateinit var selectedCheckBox: ImageView
    private lateinit var lastPlayedLabel: TextView
    private lateinit var lastPlayed: TextView
    private lateinit var sizeLabel: TextView
    private lateinit var size: TextView
    /**
     * Kept nullable, and applyStyle styles it only when the layout provides it.
     */
    private var contentBackgroundView: View? = null
    private lateinit var gameInfoContainer: LinearLayout
    /**
     * Stays null until setCallback is called, and clicks then change only the local view state.
     */
    private var callback: ICallback? = null
    private lateinit var gameInfo: LobbyGameInfo
    private var style: Style? = null
    private lateinit var iconContainer: View
    /**
     * Set by createGameTile from the tile, and when non-null, update uses it instead of building
     * an icon path from gameInfo.
     */
    private var iconUri: Uri? = null
    private lateinit var middleLayer: IMiddleLayer

    /**
     * One scope per view, and onDetachedFromWindow calls cancelChildren on it so that the
     * collectors started on attach stop.
     */
    private val uiScope: CoroutineScope = getNewUiScope()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Queried from the game layer on every read, so it always reflects the current gameInfo, and
     * it needs both middleLayer and gameInfo set; the with block returns the value unchanged.
     */
    private val gameState: GameState
        get() = with(middleLayer.gameLayer.getGameState(gameInfo)) {
            this
        }

    internal fun applyStyle(style: Style) {
        this.style = style

        // The !! here and on isNoElevation means the Style must define both flags, or this throws.
        if (style.isRoundedCorners!!) {
            val ctx = iconBackground.context
            setCorners(ctx, iconBackground.drawable, true, true, true, true, R.dimen.game_icon_corner_radius)
        }

        // Tablets pass a width scale of 1.3 to every text style below, and phones pass null.
        val scaleWidth: Float? = if (AndroidUtils.isTablet(context)) 1.3f else null
        applyBasicStyle(style)

        contentBackgroundView?.applyBasicStyle(style.getContentStyle("content_background"))
        title.applyStyle(style.getContentStyle("game_title"), scaleWidth)
        iconFav.applyButtonStyle(style.getContentStyle("favorites_button"))

        initFavContainer(iconFav)

        selectedCheckBox.applyButtonStyle(style.getContentStyle("button_game_checker_id"))

        lastPlayedLabel.applyStyle(style.getContentStyle("label_key"), scaleWidth)
        lastPlayed.applyStyle(style.getContentStyle("label_value"), scaleWidth)
        sizeLabel.applyStyle(style.getContentStyle("label_key"), scaleWidth)
        size.applyStyle(style.getContentStyle("label_value"), scaleWidth)

        // The icon background uses the style's colour, falling back to the layout config's
        // placeholder colour and then to the shared image handler's default.
        val bg = style.getContentStyle("icon_background")
        val colorDef = with(middleLayer.repository.configs.layoutInfo) {
            placeholderBgColor
        }
        iconBackground.applyGameIconBackgroundColor(bg, colorDef, ImageHandlerContainer.instance?.defColor)

        // A null result from hasImageBorders counts as false, so the icon gets no margin.
        val iconMargin = if (style.hasImageBorders() == true) {
            resources.getDimensionPixelOffset(R.dimen.game_view_icon_padding)
        } else {
            0
        }

        // Icon and placeholder share the same margin so the placeholder stays exactly behind the
        // image.
        val lParams = icon.layoutParams as RelativeLayout.LayoutParams
        lParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin)

        val lParamsBg = iconBackground.layoutParams as RelativeLayout.LayoutParams
        lParamsBg.setMargins(iconMargin, iconMargin, iconMargin, iconMargin)

        if (style.isNoElevation!!) {
            elevation = 0f
        }

        updateScaleType()

        val borderColor = style.borderColor
        if (borderColor != null)
            this.setViewBorderColor(R.dimen.phone_1dp_h, borderColor)

        // The progress style's corner radius is overwritten with the icon corner radius before it
        // is applied, so the bar's corners follow the icon's.
        val downloadStyle = style.getContentStyle("loading_bar:progress_game_item_download")
        if (downloadStyle != null) {
            val radius = resources.getDimensionPixelSize(R.dimen.game_icon_corner_radius)
            downloadStyle.cornerRadius = radius

            progressBar.applyStyle(downloadStyle)
        }
    }

    /**
     * Hands each child view to the tile to configure and keeps the icon Uri it returns;
     * updateGameTile calls this at the start of update, before the image path is chosen.
     */
    fun createGameTile(gameTile: GameTile) {
        gameTile.gameTileContainer(iconContainer as ViewGroup)
        gameTile.gameTileImage(icon)
        gameTile.placeholder(iconBackground)
        gameTile.favouriteIcon(iconFavContainer)
        gameTile.selectCheckbox(selectedCheckBox)
        gameTile.gameTitle(title)
        gameTile.gameInfoContainer(gameInfoContainer)
        iconUri = gameTile.getIconSize(
            gameInfo,
            middleLayer.userService.userState.isLoggedIn
        )
    }

    /**
     * Copies the icon's description to its clickable container, then sets the selected or
     * unselected state text.
     */
    fun initFavContainer(favIcon: View?) {
        if (favIcon == null) return

        iconFavContainer.contentDescription = favIcon.contentDescription

        updateFavContainer(favIcon)
    }

    /**
     * Reruns update with the current checkbox state so a reattached view shows fresh data, which
     * is why update must have run at least once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update(gameInfo, selectedCheckBox.isSelected)

        // The emitted value is ignored and gameState is read again, and catch sits after onEach so
        // errors thrown while updating the view are logged too.
        middleLayer.gameLayer.getGameStateFlow()
            .flowOn(Dispatchers.IO)
            .onEach { onDownloadStateChanged(gameState) }
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(uiScope)

        // progress changes should track only downloading gameInfo!
        middleLayer.gameLayer.getGameDownloadProgressFlow(gameInfo)
            .flowOn(Dispatchers.IO)
            .onEach { progressBar.setProgress(middleLayer.gameLayer.getGameDownloadingProgress(gameInfo)) }
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(uiScope)

        // initial state is read off the main thread and applied on the UI scope
        uiScope.launch(EmptyCoroutineContext) {
            try {
                // The IO block runs under a new Job, so it is not a child of uiScope's job.
                val state = withContext(Dispatchers.IO + Job()) { gameState }
                onDownloadStateChanged(state)
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        uiScope.cancelChildren()
    }

    /**
     * updateFavoriteIconState runs first, so the download states below can hide the favourite that
     * it may have shown; for example Paused with progress 40 hides the favourite and shows the bar
     * at 40.
     */
    private fun onDownloadStateChanged(state: GameState) {
        val progressValue = middleLayer.gameLayer.getGameDownloadingProgress(gameInfo)

        updateFavoriteIconState()

        // WaitingForUpdate shows progress like Downloading. Paused shows the progress bar with the
        // current progress. Any state not listed is shown as downloaded.
        when (state) {
            GameState.Downloading -> {
                switchToDownloading()
                progressBar.setProgress(progressValue)
            }
            GameState.WaitingForUpdate -> {
                switchToDownloading()
                progressBar.setProgress(progressValue)
            }
            GameState.Paused -> {
                switchToPaused()
                progressBar.setProgress(progressValue)
            }
            GameState.Installed -> switchToDownloaded()
            GameState.Installing, GameState.InstallingUpdate -> switchToInstalling()
            else -> switchToDownloaded()
        }
    }

    /**
     * Binds every lateinit child view, which must happen before applyStyle or update touch them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        icon = findViewById(R.id.view_game_icon)
        iconBackground = findViewById(R.id.placeholder_background)
        iconContainer = findViewById(R.id.image_container)
        contentBackgroundView = findViewById(R.id.content_background_view)
        gameInfoContainer = findViewById(R.id.game_info_container)
        iconFav = findViewById(R.id.view_game_icon_favourite)
        iconFavContainer = findViewById(R.id.game_icon_favourite_container_view)
        title = findViewById(R.id.view_game_title)
        progressBar = findViewById(R.id.view_game_progress)
        selectedCheckBox = findViewById(R.id.game_select_checkbox)
        lastPlayedLabel = findViewById(R.id.lastPlayedLabel)
        lastPlayed = findViewById(R.id.lastPlayed)
        sizeLabel = findViewById(R.id.sizeLabel)
        size = findViewById(R.id.size)

        selectedCheckBox.setOnClickListener(selectCheckboxListener)
    }

    /**
     * Measures once, sets the icon height to the whole item's measured height, then measures again
     * so the icon lays out at that height; for an item 200 px high the icon gets 200.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layoutParams = icon.layoutParams

        layoutParams.height = measuredHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setCallback(callback: ICallback) {
        this.callback = callback
    }

    /**
     * The only state that hides the bar and restores the favourite according to
     * updateFavoriteVisibility.
     */
    fun switchToDownloaded() {
        updateFavoriteVisibility()
        progressBar.visibility = View.GONE
    }

    /**
     * Downloading, installing and paused share this same look of hidden favourite and visible bar.
     */
    fun switchToDownloading() {
        iconFavContainer.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun switchToInstalling() {
        iconFavContainer.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun switchToPaused() {
        iconFavContainer.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    /**
     * gameInfo is assigned first because every step below reads it, and the tile is applied before
     * the path so a tile's icon Uri wins; when no tile applies, iconUri keeps its earlier value,
     * which is null until a tile sets it.
     */
    fun update(model: LobbyGameInfo, isSelected: Boolean) {
        gameInfo = model

        updateGameTile()

        title.text = model.name

        updateFavoriteIconState()

        val layout = with(middleLayer.repository.configs.layoutInfo) {
            this
        }
        // When no style is set, both icon flags default to true.
        val path = iconUri ?: gameInfo.getImageIcon(
            "30x10",
            style?.gameIconWithBackground ?: true,
            style?.gameIconWithName ?: true,
            middleLayer.userService.userState.isLoggedIn
        )

        val builder = GlideImageProvider.ImageLoaderBuilder.forView(icon).path(path)
        builder.placeholder = AndroidUtils.drawableByName(context, layout.placeholderImage)
        builder.build()

        iconFavContainer.setOnClickListener(onFavClickListener)

        onDownloadStateChanged(gameState)

        lastPlayedLabel.text = I18N["LOBBY_GAME_MANAGEMENT_LAST_PLAYED"]
        sizeLabel.text = I18N["LOBBY_GAME_MANAGEMENT_SIZE"]

        val lastPlayedDate = gameInfo.lastPlayedDate
        // Zero means the game was never played; any other value is read as epoch milliseconds and
        // shown as a two-digit day, month and year in the default locale.
        if (lastPlayedDate == 0L) {
            lastPlayed.text = I18N["LOBBY_GAME_MANAGEMENT_NOT_PLAYED"]
        } else {
            val sdf = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
            val date: String = sdf.format(Date(lastPlayedDate))
            lastPlayed.text = date
        }

        // The selection comes from the caller rather than the view's previous state, so a reused
        // view shows the right check mark.
        selectedCheckBox.isSelected = isSelected

        updateScaleType()
    }

    fun updateFavContainer(favIcon: View?) {
        if (favIcon == null) return
        val labelId = if (favIcon.isSelected) {
            "SELECTED_DESCRIPTION"
        } else {
            "UNSELECTED_DESCRIPTION"
        }
        iconFavContainer.updateStateDescription(I18N[labelId])
    }

    /**
     * The favourite state comes from the game layer, overwriting any local toggle, and then the
     * accessibility text and visibility are refreshed.
     */
    fun updateFavoriteIconState() {
        iconFav.isSelected = middleLayer.gameLayer.isFavorite(gameInfo)
        updateFavContainer(iconFav)
        updateFavoriteVisibility()
    }

    /**
     * With the global flag on, the icon is shown and enabled; with it off, a favourite game shows
     * a disabled icon and any other game hides it.
     */
    fun updateFavoriteVisibility() {
        val isFavourite = middleLayer.gameLayer.isFavorite(gameInfo)
        val isEnableFavGlobal = resources.getBoolean(R.bool.gameManagementShowFavoriteIconForNotBookmarkedItem)
        iconFavContainer.visibility = when {
            isEnableFavGlobal -> View.VISIBLE
            isFavourite -> View.VISIBLE
            else -> View.GONE
        }

        iconFavContainer.isEnabled = isEnableFavGlobal
    }

    fun updateGameTile() {
        // The !! on style throws if update runs before applyStyle, and a null tile from the
        // factory leaves the views as they are.
        if (!style!!.gameManagementStyle.isNullOrEmpty()) {
            GameTileFactory.createGameTile(style, style!!.gameManagementStyle!!)
                ?.let { createGameTile(it) }
        }
    }

    fun updateScaleType() {
        icon.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    /**
     * Toggles only the local state and reports the new value, and the next updateFavoriteIconState
     * reads the game layer again and may reset it.
     */
    private val onFavClickListener = View.OnClickListener { _ ->
        iconFav.isSelected = !iconFav.isSelected
        updateFavContainer(iconFav)
        callback?.onFavouritesToggle(gameInfo, iconFav.isSelected)
    }

    /**
     * Passes the view itself so the callback can identify which item changed.
     */
    private val selectCheckboxListener = View.OnClickListener { _ ->
        selectedCheckBox.isSelected = !selectedCheckBox.isSelected

        callback?.selectClicked(this, gameInfo, selectedCheckBox.isSelected)

    }

    /**
     * The inherited callback supplies onFavouritesToggle, which the favourite click uses.
     */
    interface ICallback : IGameItemView.ICallback {
        fun selectClicked(view: GameItemViewManager, game: LobbyGameInfo?, selected: Boolean)
    }

    companion object {
        /**
         * Inflates without attaching to the parent and casts the root, so the layout's root must
         * be this class; middleLayer is set before applyStyle because applyStyle reads its layout
         * config.
         */
        fun newInstance(
            ctx: Context, parent: ViewGroup, middleLayer: IMiddleLayer, style: Style
        ): GameItemViewManager {
            val view = LayoutInflater.from(ctx).inflate(R.layout.view_game_item_manager, parent, false)

            with(view as GameItemViewManager) {
                this.middleLayer = middleLayer
                applyStyle(style)
            }
            return view
        }
    }
}
