/*
 * Gathers the platform UI entry points behind one interface that also formats money, since it
 * extends MoneyFormatter. Openers navigate from a Context or Activity. Factories build a view into
 * a given container and return an interface to drive it. Dialog helpers show, hide or query a
 * dialog through a FragmentManager. Some members pair up by type, such as addGameMenuButton
 * returning the kind of ImageView that updateBusyStateButton later takes, or the no-connection
 * dialog's show, hide and visibility check. regulationConfig and isGooglePlayBuild are read-only
 * values for callers to consult.
 */
package com.bralevo.middle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationBarView
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel
import com.bralevo.gameplatform.overlay.view.game.IHelpSearchField
import com.bralevo.gameplatform.overlay.view.game.IRegulationButton
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.middle.windowsession.BonusNotification
import com.bralevo.unified.HtmlMenuFragmentInterface
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.commons.game.QuickGameSwitch
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.commons.menu.INotificationPanel
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.RegulationConfig
import com.bralevo.unified.commons.utils.MoneyFormatter
import com.bralevo.unified.commons.webkit.ExternalPageParams

/**
 * Extending MoneyFormatter means any Lobby can be passed wherever a MoneyFormatter is expected.
 */
interface Lobby : MoneyFormatter {

    val regulationConfig: RegulationConfig

    val isGooglePlayBuild: Boolean

    val commonDialogs: CommonDialogs
    val realityCheckDialogs: RealityCheckDialogs

    fun getClockWidget(context: Context): IGameRegulationBarView

    /**
     * The two upper bounds mean targetFragment must be a Fragment that also implements
     * GameMenuCommunicator. The compiler rejects a value that is only one of the two.
     */
    fun <T> showGameMenu(targetFragment: T) where T : Fragment, T : GameMenuCommunicator

    fun hideGameMenu(fm: FragmentManager)

    /**
     * Default values declared here apply when calling through Lobby, and Kotlin does not let an
     * override restate them. Omitting submenuSupported therefore always passes false.
     */
    fun openDeposit(context: Context, submenuSupported: Boolean = false)

    fun openChat(context: Activity)

    fun openLogin(activity: Activity, requestCode: Int, gameId: String?)

    fun openSubmenu(context: Context, parentId: String, noDeposit: Boolean)

    /** Opens a page ([subpage]) of a game suite. */
    fun openSuitePage(context: Context, suite: String, subpage: String)

    fun openUrl(context: Context, externalPageParams: ExternalPageParams)

    /**
     * actions is vararg, so a caller may pass none, several, or an existing array spread with *.
     */
    fun showNoConnectionDialog(fragmentManager: FragmentManager, vararg actions: ReconnectionManager.DialogAction)

    fun showJsonErrorActivity(context: Context, code: DynamicErrorManager.Bet365ErrorCodes, updateUrl: String)

    fun hideNoConnectionDialog(fragmentManager: FragmentManager)

    fun isNoConnectionDialogVisible(fragmentManager: FragmentManager): Boolean

    /**
     * Takes actions the same way as showNoConnectionDialog, but there is no matching visibility
     * query for this dialog.
     */
    fun showCannotConnectDialog(fragmentManager: FragmentManager, vararg actions: ReconnectionManager.DialogAction)

    fun hideCannotConnectDialog(fragmentManager: FragmentManager)

    fun createGameLoadingScreen(context: Context, container: ViewGroup, gameId: String, isShowWatermark: Boolean): IGameLoadingScreenView

    /**
     * Called with only the manager, it receives null text and isCancelable true. Pass isCancelable
     * = false to request a dialog the user cannot cancel.
     */
    fun showLoadDialog(fragmentManager: FragmentManager, text: String? = null, isCancelable: Boolean = true)

    fun hideLoadDialog(fragmentManager: FragmentManager)

    fun openGameAdvisor(activity: Activity, requestCode: Int, gameId: String, requestData: Bundle)

    fun addGameMenuButton(layout: ViewGroup, isRealMode: Boolean, targetFragmentInterface: HtmlMenuFragmentInterface, gameInfo: LobbyGameInfo): ImageView

    /**
     * Takes the kind of ImageView that addGameMenuButton returns, together with that game's
     * LobbyGameInfo, and sets the button's busy state from isBusy.
     */
    fun updateBusyStateButton(button: ImageView, isBusy: Boolean, gameInfo: LobbyGameInfo)

    fun getIntegrationType(gameTechnology: GameInfo.GameTechnology): GameInfo.IntegrationType

    fun addLeaderBoardFragment(fragmentManager: FragmentManager, container: Int)

    /**
     * Receives a LobbyRepository from outside, the same type IMiddleLayer exposes as
     * lobbyRepository.
     */
    fun injectRepository(lobbyRepository: LobbyRepository)

    fun showMainScreen(activity: Activity)

    fun getRegulationButton(root: ViewGroup): IRegulationButton

    fun showBlockedGameDialog(fragmentManager: FragmentManager)

    fun hideFingerprintDialog(fragmentManager: FragmentManager)

    fun openGameHistory(context: Context, gameCode: String)

    fun openInGameLobby(activity: Activity, requestCode: Int, currentGameId: String)

    fun clearImagesCache()

    fun openExternalPage(context: Context, url: String, title: String?, gameId: String?)

    fun createQuickGameSwitch(context: Context, container: ViewGroup): QuickGameSwitch

    fun openSampleUrl(context: Context, title: String?, url: String)

    /**
     * These three factories share a signature and a return type, so callers can treat the general,
     * free-spins and golden-chips panels alike through INotificationPanel.
     */
    fun getNotificationView(context: Context, container: ViewGroup): INotificationPanel

    fun getFreeSpinsNotificationView(context: Context, container: ViewGroup): INotificationPanel

    fun getGoldenChipsNotificationView(context: Context, container: ViewGroup): INotificationPanel

    fun openGameInfo(context: Context, gameId: String, gameSource: String, isBrokenGame: Boolean)

    fun getHelpSearchField(context: Context): IHelpSearchField

    fun getGameRegulationsPanel(context: Context): IGameRegulationsPanel

    fun showNetLossCoolDownPanel(@IdRes layoutIdRes: Int, supportFragmentManager: FragmentManager)

    fun createMultipleGamesWheel(context: Context, container: ViewGroup, alignRight: Boolean): MultipleGamesWheel

    fun getDialogPersistentType(): List<String>

    /**
     * Both bonus variants take a dialogTag alongside the FragmentManager. One is built from a
     * BonusNotification and the other from a list of game codes.
     */
    fun showBonusNotification(fragmentManager: FragmentManager, bonusNotification: BonusNotification, dialogTag: String)
    fun showBonusNotificationWithGames(fragmentManager: FragmentManager, gamesCode: List<String>, dialogTag: String)

    fun showDebugWindow(manager: FragmentManager)

    fun getMenuAlertView(context: Activity, container: ViewGroup): View

    fun getMenuAlertLeaderboardView(context: Activity, container: ViewGroup): View
}
