/*
 * Adapts the app's lobby to the `Lobby` contract, so callers get views, dialogs, screen launches
 * and URL routing without touching the concrete UI classes. `UnifiedLobby` reads its style and
 * settings from a `LobbyRepository` that must be handed in through `injectRepository` before any
 * method that reads the `repository` field is called. Some members read the middle layer's
 * repository through `application` and do not need that step. The URL methods meet in `openUrl`,
 * which sends cashier addresses down an async path and everything else through
 * `Utils.openUrlWithMode`. The companion's `showGameInfo` chooses between the old and new
 * game-details screens and is shared by `openGameInfo` and the bonus-list click handler.
 */
package com.bralevo.unified

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.bralevo.game.GameLayer
import com.bralevo.game.download.GameState
import com.bralevo.gameplatform.overlay.view.game.GameRegulationsPanel
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationBarView
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel
import com.bralevo.gameplatform.overlay.view.game.IRegulationButton
import com.bralevo.gameplatform.overlay.view.game.regulations.czech.NetLossCoolDownPanelFragment
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.games.GameDetailsScreenVersion
import com.bralevo.middle.features.chat.ChatType
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.middle.windowsession.BonusNotification
import com.bralevo.nativeclient.view.HelpSearchField
import com.bralevo.nativeclient.view.RegulationButton
import com.bralevo.regulation.GameRegulationBarView
import com.bralevo.unified.chat.ChatActivity
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.dialogs.MessageStateInterface
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.game.QuickGameSwitch
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.commons.menu.INotificationPanel
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.RegulationConfig
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.debug.DebugWindow
import com.bralevo.unified.dialogs.BlockedGameDialog
import com.bralevo.unified.dialogs.CommonDialogsImpl
import com.bralevo.unified.dialogs.WindowSessionDialogs
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener
import com.bralevo.unified.dialogs.connectionDialogs.ReconnectionDialogs
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs
import com.bralevo.unified.dialogs.realitycheck.RealityCheckDialogsImpl
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.game.gameswheel.MultipleGamesWheelView
import com.bralevo.unified.game.loadingscreen.ngm.SkywindLoadingScreenView
import com.bralevo.unified.game.loadingscreen.ngm.WhiteLabelLoadingScreenView
import com.bralevo.unified.game.quickswitch.QuickGameSwitchView
import com.bralevo.unified.gameadvisor.GameAdvisorActivity
import com.bralevo.unified.gamedetails.GameDetailsActivity
import com.bralevo.unified.gamedetails.newgamedetails.activity.NewGameDetailsActivity
import com.bralevo.unified.html_game_menu.HtmlMenuHelper
import com.bralevo.unified.ingamelobby.InGameLobbyActivity
import com.bralevo.unified.leaderboard.gamescenewidget.LeaderBoardFragment
import com.bralevo.unified.login.LoginActivity
import com.bralevo.unified.menu.NotificationPanelView
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.newgamemenu.GameMenuDialog
import com.bralevo.unified.splashscreen.DynamicErrorHandlingActivity
import com.bralevo.unified.submenu.SubmenuActivity
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.PicassoUtils
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setBgImage
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.utils.AppUtils
import com.bralevo.utils.toMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each `Lobby` call is mapped to a concrete view, dialog helper or activity launch, with styles
 * taken from the repository.
 */
class UnifiedLobby(private val application: LobbyApplication) : Lobby {

    /**
     * Set only by `injectRepository`; reading it earlier throws
     * `UninitializedPropertyAccessException`, so injection must come before any method that uses
     * it.
     */
    private lateinit var repository: LobbyRepository

    /**
     * Each lobby instance owns one dialog helper, shared by the matching show and hide calls so
     * they work on the same dialogs.
     */
    private val reconnectionDialogs = ReconnectionDialogs()
    private val windowSessionDialogs = WindowSessionDialogs()
    override val commonDialogs = CommonDialogsImpl()
    override val realityCheckDialogs = RealityCheckDialogsImpl()

    /**
     * Passes the injected repository along, so the menu button's styling follows the current
     * config.
     */
    override fun addGameMenuButton(
        layout: ViewGroup,
        isRealMode: Boolean,
        targetFragmentInterface: HtmlMenuFragmentInterface,
        gameInfo: LobbyGameInfo
    ): ImageView {
        return HtmlMenuHelper.addGameMenuButton(
            layout,
            isRealMode,
            repository,
            targetFragmentInterface,
            gameInfo
        )
    }

    /**
     * Each call adds a new fragment instance, so calling it twice stacks two leaderboards in the
     * same container; `commit` runs the transaction later, not at once.
     */
    override fun addLeaderBoardFragment(fragmentManager: FragmentManager, container: Int) {
        fragmentManager.beginTransaction().run {
            add(container, LeaderBoardFragment())
            commit()
        }
    }

    /**
     * Clears the caches of both image loaders, since views in this app load images through either
     * one.
     */
    override fun clearImagesCache() {
        GlideImageProvider().clearCache(application.applicationContext)
        PicassoUtils.clearCache(application.applicationContext)
    }

    /**
     * An unknown `gameId` makes the safe call return null, which falls to the else branch and
     * gives the styled white-label screen with the optional watermark.
     */
    override fun createGameLoadingScreen(
        context: Context,
        container: ViewGroup,
        gameId: String,
        isShowWatermark: Boolean
    ) : IGameLoadingScreenView {
        return when(repository.getLobbyGame(gameId)?.gameProvider) {
            GameInfo.GameProvider.SKYWIND -> SkywindLoadingScreenView.newInstance(
                context, container
            )
            else -> WhiteLabelLoadingScreenView.newInstance(
                context,
                container,
                repository.commonStyles.getConfigStyle("screen_splash:game_splash_screen"),
                isShowWatermark
            )
        }
    }

    /**
     * The login state is read once, at creation; a later login or logout is not passed to the
     * wheel from here.
     */
    override fun createMultipleGamesWheel(
        context: Context,
        container: ViewGroup,
        alignRight: Boolean
    ): MultipleGamesWheel {
        return MultipleGamesWheelView.newInstance(
            context,
            container,
            application.middleLayer.userService.userState.isLoggedIn,
            alignRight
        )
    }

    override fun createQuickGameSwitch(context: Context, container: ViewGroup): QuickGameSwitch {
        return QuickGameSwitchView.newInstance(
            context,
            container,
            application.middleLayer.userService.userState.isLoggedIn
        )
    }

    /**
     * Takes an amount in cents and leaves all currency formatting to the user service.
     */
    override fun formatMoney(cents: Long): String = application.middleLayer.userService.formatMoney(cents)

    override fun getClockWidget(context: Context): IGameRegulationBarView {
        return GameRegulationBarView(context).apply {
            applyStyle(repository.gameUiConfig.sessionPanel)
        }
    }

    /**
     * Returns the repository's own mutable list, so changes made by the caller show up in the
     * repository.
     */
    override fun getDialogPersistentType(): MutableList<String> = repository.dialogPersistentType

    /**
     * Shares the toaster's shown state with the panel through `collect`, so the panel can follow
     * toaster visibility. The cast throws if the toaster manager is not a `MessageStateInterface`,
     * and both `!!` require the game-menu config and its notification background entry to exist.
     */
    override fun getFreeSpinsNotificationView(
        context: Context,
        container: ViewGroup,
    ): INotificationPanel {
        return NotificationPanelView.newInstance(context, container).apply {
            collect((application.middleLayer.toasterMessagesManager as MessageStateInterface).isShown())
            applyStyle(
                repository.gameUiConfig.freeSpinsNotification,
                "imageview:game_free_spin_bonus_image",
                "label:free_spin_bonus_label",
                repository.gameUiConfig.gameMenuCommon!!.content["imageview:quick_menu_notification_background"]!!.imageUrl
            )
        }
    }

    /**
     * The time format is set before the style is applied, so the panel's clock uses the configured
     * pattern.
     */
    override fun getGameRegulationsPanel(context: Context): IGameRegulationsPanel {
        return GameRegulationsPanel(context).apply {
            setTimeFormat(repository.regulationConfig.panelConfig.time.format)
            applyStyle(repository.gameUiConfig.limitationPanel)
        }
    }

    /**
     * Same setup as the free-spins panel, only with the golden-chips style, image and label keys;
     * it has the same cast and non-null preconditions.
     */
    override fun getGoldenChipsNotificationView(
        context: Context,
        container: ViewGroup,
    ): INotificationPanel {
        return NotificationPanelView.newInstance(context, container).apply {
            collect((application.middleLayer.toasterMessagesManager as MessageStateInterface).isShown())
            applyStyle(
                repository.gameUiConfig.goldenChipsNotification,
                "imageview:game_golden_chips_image",
                "label:golden_chips_label",
                repository.gameUiConfig.gameMenuCommon!!.content["imageview:quick_menu_notification_background"]!!.imageUrl
            )
        }
    }

    override fun getIntegrationType(gameTechnology: GameInfo.GameTechnology): GameInfo.IntegrationType = repository.getIntegrationType(gameTechnology)

    /**
     * Inflates the view without attaching it (`false`), so the caller decides where it goes; the
     * background and icon configs must both be non-null.
     */
    override fun getMenuAlertLeaderboardView(context: Activity, container: ViewGroup): View {
        return context.layoutInflater.inflate(
            R.layout.menu_alert_leaderboard_view,
            container,
            false
        ).apply {
            findViewById<View>(R.id.background).apply {
                setBgImage(repository.gameUiConfig.menuNoticeBackground!!.imageUrl)
            }
            findViewById<View>(R.id.image).apply {
                setBgImage(repository.gameUiConfig.leaderboardNotificationIcon!!.imageUrl)
            }
        }
    }

    /**
     * The label gets the notice text style and the background gets the shared notice image, which
     * must be present.
     */
    override fun getMenuAlertView(context: Activity, container: ViewGroup): View {
        return context.layoutInflater.inflate(R.layout.menu_alert_view, container, false).apply {
            findViewById<TextView>(R.id.text).apply {
                applyStyle(repository.gameUiConfig.menuNoticeLabelStyle)
            }
            findViewById<View>(R.id.background).apply {
                setBgImage(repository.gameUiConfig.menuNoticeBackground!!.imageUrl)
            }
        }
    }

    /**
     * Uses the free-spins style with no image key, so the panel shows text only, and then pads the
     * text 10-dp-phone units on left and right. `textView` must be non-null after styling or `!!`
     * throws.
     */
    override fun getNotificationView(context: Context, container: ViewGroup): INotificationPanel {
        return NotificationPanelView.newInstance(context, container).apply {
            collect((application.middleLayer.toasterMessagesManager as MessageStateInterface).isShown())
            applyStyle(
                repository.gameUiConfig.freeSpinsNotification,
                null,
                "label:free_spin_bonus_label",
                repository.gameUiConfig.gameMenuCommon!!.content["imageview:quick_menu_notification_background"]!!.imageUrl
            )
            textView!!.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.phone_10dp_h),
                0,
                context.resources.getDimensionPixelSize(R.dimen.phone_10dp_h),
                0
            )
        }
    }

    /**
     * The button gets this lobby, so it can call back into it. Its style comes from the middle
     * layer's repository, not the injected field.
     */
    override fun getRegulationButton(root: ViewGroup): IRegulationButton {
        return RegulationButton(root, this).apply {
            applyStyle(application.middleLayer.repository.gameUiConfig.responsibleGamingButtonSk)
        }
    }

    /**
     * Re-read from the middle layer on every access, so it always reflects that repository's
     * current config.
     */
    override val regulationConfig: RegulationConfig get() = application.middleLayer.repository.regulationConfig

    override fun hideCannotConnectDialog(fragmentManager: FragmentManager) {
        reconnectionDialogs.hideCannotConnectDialog(fragmentManager)
    }

    override fun hideFingerprintDialog(fragmentManager: FragmentManager) {
        FingerprintDialogs.hideFingerprintDialog(fragmentManager)
    }

    override fun hideGameMenu(fm: FragmentManager) {
        GameMenuDialog.hide(fm)
    }

    override fun hideLoadDialog(fragmentManager: FragmentManager) {
        reconnectionDialogs.hideLoadDialog(fragmentManager)
    }

    override fun hideNoConnectionDialog(fragmentManager: FragmentManager) {
        reconnectionDialogs.hideNoConnectionDialog(fragmentManager)
    }

    /**
     * True only when the licensee setting asks to hide the time bar and the context is the
     * multiple-games screen. For example, with the setting on but a plain activity passed in, the
     * result is false. The setting is read first, so the repository must be injected even when
     * `context` is null.
     */
    fun hideTimeStatusBarOnExternalPage(context: Context?) =
        repository.licenseeSettingsConfig.statusBarOnExternalPageFromGame.hideTimeStatusBar.let {
            isGameContext(context) && it
        }

    override fun injectRepository(lobbyRepository: LobbyRepository) {
        repository = lobbyRepository
    }

    /**
     * `isInstance` returns false for null, so a null context never counts as a game context.
     */
    fun isGameContext(context: Context?) = MultipleGamesActivity::class.java.isInstance(context)

    override val isGooglePlayBuild: Boolean get() = AppUtils.isGooglePlayBuild(application.baseContext)

    override fun isNoConnectionDialogVisible(fragmentManager: FragmentManager): Boolean {
        return reconnectionDialogs.isNoConnectionDialogVisible(fragmentManager)
    }

    /**
     * Chat types other than the three handled ones do nothing.
     */
    override fun openChat(context: Activity) {
        when (application.middleLayer.repository.configs.licenseeSettings.chat.type) {
            ChatType.BRALEVO -> context.startActivity(Intent(context, ChatActivity::class.java))

            ChatType.LIVE_AGENT -> {
                // The agent chat is opened from a non-cancelable UI scope; the helper gets an IO
                // context with its own `Job`, so leaving the screen does not cancel the lookup.
                uiScopeNonCancelable.launch {
                    openLiveAgentChat(
                        coroutineContext = Dispatchers.IO + Job(),
                        logger = Logger,
                        lobby = this@UnifiedLobby,
                        context = context
                    )
                }
            }

            // External chat goes through `openUrl` with the chat url id and a localized window
            // title.
            ChatType.EXTERNAL -> openUrl(
                context,
                ExternalPageParams(
                    UrlType.EXTERNAL_CHAT.id,
                    I18N.get("LOBBY_CHAT_WINDOW_HEADER_TITLE")
                )
            )

            else -> {}
        }
    }

    /**
     * Both the caller's `submenuSupported` and the licensee's native-cashier flag must be true to
     * open the cashier submenu. There `noDeposit` is set, and `cashierSubmenuStyle` must be
     * non-null, since its string form becomes the parent id. Otherwise the deposit url id is
     * opened as an external page.
     */
    override fun openDeposit(
        context: Context,
        submenuSupported: Boolean,
    ) {
        if (submenuSupported && repository.licenseeSettingsConfig.isNativeCashierSubmenuEnabled) {
            openSubmenu(
                context,
                repository.menuConfig.cashierSubmenuStyle!!.toString(),
                noDeposit = true,
            )
        } else {
            openUrl(
                context,
                ExternalPageParams(
                    UrlType.DEPOSIT.id,
                    I18N.get("LOBBY_DEPOSIT_SCREEN_TITLE")
                )
            )
        }
    }

    override fun openExternalPage(
        context: Context,
        url: String,
        title: String?,
        gameId: String?
    ) {
        // A string that `URLUtil` accepts as a full URL is opened as it is, with the game id as
        // the `game_code` param.
        if(URLUtil.isValidUrl(url)) {
            openUrl(context,  ExternalPageParams(url, title, urlParams = Bundle().apply {
                putString("game_code", gameId)
            }))
        } else {
            // Non-URL strings are treated as ids: a history id opens the history screen, where
            // `gameId` must be non-null, and any other id opens as an external page with the same
            // `game_code` param.
            if (UrlType.isHistoryType(url)) {
                openGameHistory(context, gameId!!)
            } else {
                openUrl(
                    context,  ExternalPageParams(url, title).apply {
                        urlParams.putString("game_code", gameId)
                   }
                )
            }
        }
    }

    /**
     * The analytics event is sent before the launch. The game id and the request bundle travel in
     * the standard subject and template extra keys, which the advisor screen has to read back.
     */
    override fun openGameAdvisor(activity: Activity, requestCode: Int, gameId: String, requestData: Bundle) {
        application.middleLayer.analytics.sendEvent(Events.just("open_game_adviser")
                .withPlaceholder("{gameId}", gameId))

        val intent = Intent(activity, GameAdvisorActivity::class.java).apply {
            putExtra(Intent.EXTRA_SUBJECT, gameId)
            putExtra(Intent.EXTRA_TEMPLATE, requestData)
        }

        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Builds the history page as an external-page intent. The time-bar flag is computed from the
     * caller's context, so history opened from the game screen can hide the clock when the setting
     * allows it. The query params bundle carries the `game_code` that the page URL needs.
     */
    override fun openGameHistory(context: Context, gameCode: String) {
        Intent(context, ExternalPageActivity::class.java).apply {
            action = "com.bralevo.unified.externalpage"

            putExtra("com.bralevo.regulation.LobbyRegulationBarView", hideTimeStatusBarOnExternalPage(context))

            putExtras(
                Bundle().apply {
                    putString(Intent.EXTRA_TITLE, I18N.get("LOBBY_GAME_HISTORY_SCREEN_TITLE"))
                    putString("com.bralevo.unified.url_id", UrlType.GAMEHISTORY.id)
                    putBundle("com.bralevo.unified.query.params", Bundle().apply {
                        putString("game_code", gameCode)
                    })
                    // Zoom is turned on for the history page only; the generic URL paths here do
                    // not set it.
                    putBoolean("com.bralevo.unified.zoomSupported", true)
                }
            )
        }.also {
            context.startActivity(it)
        }
    }

    override fun openGameInfo(context: Context, gameId: String, gameSource: String, isBrokenGame: Boolean)
    {
        // An unknown `gameId` passes null to `showGameInfo`: the new details screen then shows
        // nothing, while the old one starts with a null game.
        showGameInfo(context, application.middleLayer, repository.getLobbyGame(gameId), gameSource, isBrokenGame)
    }

    override fun openInGameLobby(activity: Activity, requestCode: Int, currentGameId: String) {
        activity.startActivityForResult(InGameLobbyActivity.inGameLobbyIntent(activity, currentGameId), requestCode)
    }

    /**
     * `gameId` may be null. The login screen is also asked to close when the fingerprint prompt is
     * cancelled.
     */
    override fun openLogin(activity: Activity, requestCode: Int ,gameId: String?) {
        val intent = Intent(activity, LoginActivity::class.java).apply {
            putExtra("gameId", gameId)
            putExtra("closeLoginAfterFingerprintCancel", true)
        }
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Unlike `openUrl`, this skips the cashier check and sends no extra params, opening the sample
     * address with only the title for the native fallback.
     */
    override fun openSampleUrl(context: Context, title: String?, url: String) {
        Utils.openUrlWithMode(
            context,
            application.middleLayer.getUrls,
            url,
            application.middleLayer.repository.licenseeSettings.clientType,
            openNative = openSampleUrlCallback(context, title, this)
        )
    }

    /** A page of the game suite: its url id's address, at the map when [subpage] names it, else at the shop. */
    override fun openSuitePage(context: Context, suite: String, subpage: String) {
        // An unmapped suite returns without opening anything.
        val url = application.middleLayer.repository.urlsMapping[suite] ?: return
        // Any subpage other than the map page falls back to the default helper.
        val helper = if (subpage == SuiteHelper.MAP_PAGE) SuiteHelper.toMapPage() else SuiteHelper
        openUrl(context, ExternalPageParams(helper.replacePlaceholders(url)))
    }

    /**
     * Both extras use fixed keys that the submenu screen reads back; `noDeposit` is true only when
     * called from `openDeposit`.
     */
    override fun openSubmenu(context: Context, parentId: String, noDeposit: Boolean) {
        context.startActivity(
            Intent(context, SubmenuActivity::class.java).apply {
                putExtra("com.bralevo.unified.submenu.PARENT_ID", parentId)
                putExtra("com.bralevo.unified.submenu.NO_DEPOSIT", noDeposit)
            }
        )
    }

    /**
     * Every page-opening path here goes through this method, apart from sample URLs and game
     * history.
     */
    override fun openUrl(context: Context, externalPageParams: ExternalPageParams) {
        val urlsService: GetUrls = application.middleLayer.getUrls

        // A deposit URL goes to the external cashier only when the licensee enables it; both
        // checks must pass, or the URL is opened normally below.
        if (urlsService.isDepositUrl(externalPageParams.url) && repository.licenseeSettingsConfig.isExternalCashier) {
            // Runs in the non-cancelable UI scope with a fresh IO `Job`, so resolving the cashier
            // URL is not cut short when the calling screen goes away.
            uiScopeNonCancelable.launch {
                openExternalCashierUrl(
                    coroutineContext = Dispatchers.IO + Job(),
                    logger = Logger,
                    context = context,
                    urlsService = urlsService,
                    externalPageParams = externalPageParams,
                    lobby = this@UnifiedLobby
                    )
            }
        } else {
            // The bundle of URL params is turned into a map for the URL builder. The callback
            // handles the native-view case with the original params, so the title and the other
            // extras are kept.
            Utils.openUrlWithMode(
                context,
                application.middleLayer.getUrls,
                externalPageParams.url,
                application.middleLayer.repository.licenseeSettings.clientType,
                params = externalPageParams.urlParams.toMap(),
                openNative = openUrlCallback(context, externalPageParams, this),
            )
        }
    }

    override fun showBlockedGameDialog(fragmentManager: FragmentManager) {
        BlockedGameDialog.showDialog(fragmentManager)
    }

    override fun showBonusNotification(
        fragmentManager: FragmentManager,
        bonusNotification: BonusNotification,
        dialogTag: String
    ) {
        windowSessionDialogs.showBonusDialog(fragmentManager, bonusNotification, dialogTag)
    }

    override fun showBonusNotificationWithGames(
        fragmentManager: FragmentManager,
        gamesCode: List<String>,
        dialogTag: String
    ) {
        // Hands the shared companion listener to the dialog, so tapping a listed game either
        // starts it or opens its details.
        windowSessionDialogs.showBonusWithGamesDialog(fragmentManager, gamesCode, onItemClickListener, dialogTag)
    }

    /**
     * The spread operator passes the caller's actions through unchanged, so the dialog shows
     * exactly these buttons.
     */
    override fun showCannotConnectDialog(fragmentManager: FragmentManager, vararg actions: ReconnectionManager.DialogAction) {
        reconnectionDialogs.showCannotConnectDialog(fragmentManager, *actions)
    }

    override fun showDebugWindow(manager: FragmentManager) {
        DebugWindow.show(manager)
    }

    /**
     * The type bound makes the target both a fragment and a menu communicator, so the dialog can
     * attach to it and report menu actions back.
     */
    override fun <T> showGameMenu(targetFragment: T) where T: Fragment, T: GameMenuCommunicator{
        GameMenuDialog.show(targetFragment)
    }

    /**
     * The enum is sent by name, so the error screen has to map the string back to the code.
     * Clear-task plus new-task wipes the current back stack, and new-task also allows a
     * non-activity context.
     */
    override fun showJsonErrorActivity(context: Context, code: DynamicErrorManager.Bet365ErrorCodes, updateUrl: String) {
        Intent(context, DynamicErrorHandlingActivity::class.java).apply {
            putExtra("ERROR_CODE", code.name)
            putExtra("UPDATE_URL", updateUrl)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }.also {
            context.startActivity(it)
        }
    }

    override fun showLoadDialog(fragmentManager: FragmentManager, text: String?, isCancelable: Boolean) {
        reconnectionDialogs.showLoadDialog(fragmentManager, text, isCancelable)
    }

    /**
     * Clears the whole task before showing the main screen, so Back cannot return to the screens
     * that were open before.
     */
    override fun showMainScreen(activity: Activity) {
        Intent(activity, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK;
        }.also {
            activity.startActivity(it)
        }
    }

    override fun showNetLossCoolDownPanel(@IdRes containerId: Int, supportFragmentManager: FragmentManager) {
        NetLossCoolDownPanelFragment.show(containerId, supportFragmentManager)
    }

    override fun showNoConnectionDialog(fragmentManager: FragmentManager, vararg actions: ReconnectionManager.DialogAction) {
        reconnectionDialogs.showNoConnectionDialog(fragmentManager, *actions)
    }

    /**
     * Delegates to the same helper that created the button, with the injected repository, so busy
     * and normal states share one style source.
     */
    override fun updateBusyStateButton(button: ImageView, isBusy: Boolean, gameInfo: LobbyGameInfo) {
        HtmlMenuHelper.updateBusyStateButton(button, isBusy, repository, gameInfo)
    }

    override fun getHelpSearchField(context: Context): HelpSearchField {
        return HelpSearchField(context).apply {
            applyStyle(repository.gameUiConfig.gameHelpSearch)
        }
    }

    companion object {
        /**
         * Expects the context's application to be `LobbyApplication`, and the context itself to be
         * a `FragmentActivity` when the game is installed, since both casts throw otherwise.
         */
        val onItemClickListener = object : OnItemClickListener<LobbyGameInfo> {
            override fun onItemClick(context: Context, data: LobbyGameInfo) {
                val application = context.applicationContext as LobbyApplication

                (application.middleLayer).run {
                    // An installed game starts at once, in real mode only if the user is logged
                    // in, and is tagged with the `bonus_msg` entry point. A game in any other
                    // state opens its details screen instead.
                    if (gameLayer.getGameState(data) == GameState.Installed) {
                        val isRealMode = application.middleLayer.userService.userState.isLoggedIn
                        gameLayer.startGame(context as FragmentActivity, LaunchGameParams(
                            gameId = data.id,
                            gameInfo = data,
                            isRealMode = isRealMode,
                            analyticsParams = GameLayer.Helper.analyticsParams(entryPoint = "bonus_msg")
                        ))
                    } else {
                        // The game is looked up again by id in the lobby repository, so the
                        // details screen gets the repository's copy rather than the clicked item;
                        // a miss passes null.
                        showGameInfo(context, this, application.middleLayer.lobbyRepository.getLobbyGame(data.id),
                            "bonus_msg", false)
                    }
                }
            }
        }

        /**
         * The middle layer's games repository picks the details screen version. The context must
         * be an `Activity`, because both branches call `startActivityForResult`.
         */
        fun showGameInfo(context: Context, middleLayer: IMiddleLayer, gameInfo: LobbyGameInfo?,
                         gameSource: String?, isBrokenGame: Boolean)
        {
            when (middleLayer.gamesRepository.gameDetailsScreenVersion) {
                // Version TWO needs a game: with null `gameInfo` nothing opens. Otherwise the game
                // is stored in the shared holder before the screen is launched, so the new screen
                // can find it there.
                GameDetailsScreenVersion.TWO -> {
                    gameInfo?.let {
                        middleLayer.gameListHolderForNewGameDetails.setGameInfo(it)
                        showNewGameDetails(context, middleLayer, it, gameSource, isBrokenGame)
                    }
                }
                else -> {
                    // Every other version launches the old screen, even when `gameInfo` is null.
                    val intent = GameDetailsActivity.createStartingIntent(context, gameInfo, gameSource)
                    (context as Activity).startActivityForResult(intent, MultipleGamesActivity.REQUEST_CODE_GAME_DETAILS)
                }
            }
        }

        /**
         * The analytics event fills both the `{gameName}` and `{game_name}` placeholders with the
         * name, so templates using either spelling get it. The screen then opens with a fade-in
         * and fade-out animation pair.
         */
        fun showNewGameDetails(context: Context, middleLayer: IMiddleLayer, gameInfo: LobbyGameInfo,
                               gameSource: String?, isBrokenGame: Boolean) {
            middleLayer.analytics.sendEvent(Events.just("game_info_opened")
                .withPlaceholder("{gameType}", gameInfo.gameType)
                .withPlaceholder("{gameName}", gameInfo.name)
                .withPlaceholder("{game_name}", gameInfo.name)
                .withPlaceholder("{gameId}", gameInfo.id))
            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.alpha_from_zero_to_one, R.anim.alpha_from_one_to_zero)
            val intent = NewGameDetailsActivity.makeIntent(context, gameInfo, gameSource, false, isBrokenGame)
            (context as Activity).startActivityForResult(intent, MultipleGamesActivity.REQUEST_CODE_NEW_GAME_DETAILS, options.toBundle())
        }
    }


}
