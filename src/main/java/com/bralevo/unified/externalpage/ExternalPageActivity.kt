/*
 * Hosts one web page fragment in its own activity, set up entirely from intent extras, and acts as
 * the navigator for the login, submenu, about and game-management flows that the page can trigger.
 * On first creation onCreate reads the extras, picks a fragment builder by intent action, and
 * hides the regulation bar when asked. onStart then watches login events so that a logout finishes
 * the activity. Most navigator callbacks do nothing here; the others finish the activity, swap or
 * add page fragments, or return a game launch to the caller as an activity result.
 */
package com.bralevo.unified.externalpage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.regulation.LobbyRegulationBarView
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.R
import com.bralevo.unified.about.AboutContract
import com.bralevo.unified.commons.IMSEngagementMessagesListener
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.ext.put
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoContract
import com.bralevo.unified.gamemanagement.manual.GameManagementManualContract
import com.bralevo.unified.login.autologin.AutoLoginContract
import com.bralevo.unified.login.autologin.AutoLoginFragment
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.submenu.SubmenuContract
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class ExternalPageActivity : BaseActivity(),
    AutoLoginContract.Navigator,
    IWindowSessionManager.BonusListener,
    IMSEngagementMessagesListener,
    SubmenuContract.Navigator,
    AboutContract.Navigator,
    GameManagementAutoContract.Navigator,
    GameManagementManualContract.Navigator {

    /**
     * Intent extra keys and actions read by onCreate; a caller puts these on the intent that
     * starts this activity.
     */
    companion object {

        const val QUERY_PARAMS_INTENT_KEY = "com.bralevo.unified.query.params"
        const val URL = "com.bralevo.unified.url"
        const val URL_ID = "com.bralevo.unified.url_id"
        const val NO_NAVIGATION = "com.bralevo.unified.noNavigation"
        const val NO_DEPOSIT = "com.bralevo.unified.noDeposit"
        const val ZOOM_SUPPORTED = "com.bralevo.unified.zoomSupported"
        const val OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER = "com.bralevo.unified.openNewWindowUrlsInExternalBrowser"
        const val USE_POST_MESSAGE_WRAPPER = "com.bralevo.unified.usePostMessageWrapper"
        const val HIDE_SUBHEADER = "com.bralevo.unified.hideSubheader"
        const val HIDE_HEADER = "com.bralevo.unified.hideHeader"
        /**
         * When this extra is true, the regulation bar is hidden in onCreate, both on first
         * creation and on recreation.
         */
        const val LOBBY_REGULATION_BAR = "com.bralevo.regulation.LobbyRegulationBarView"

        const val ACTION_EXTERNAL_PAGE = "com.bralevo.unified.externalpage"

        /**
         * This action and any unmatched or null action both build the page through forSampleUrl.
         */
        const val ACTION_EXTERNAL_PAGE_SAMPLE = "com.bralevo.unified.externalpage.sample"

        /**
         * If true - bonus messages may be processed while this page is shown. Defaults to true.
         */
        const val SHOW_BONUS_MESSAGES = "com.bralevo.unified.showBonusMessages"

        /**
         * If true - message processing is skipped while this page is shown. Defaults to false.
         */
        const val SKIP_VISIBLE_TOASTER = "com.bralevo.unified.skipVisibleToaster"
    }

    /**
     * Both start false but are overwritten from the intent in onCreate, where showBonusMessages
     * defaults to true; a query made before onCreate sees false for both.
     */
    var showBonusMessages = false
    var skipVisibleToaster = false

    /**
     * The collector started in onStart, kept so that a later onStart does not start a second one
     * while this one is still active.
     */
    private var loginEventJob: Job? = null

    /**
     * The busy-state argument is ignored: the answer depends only on the SHOW_BONUS_MESSAGES
     * extra.
     */
    override fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean {
        return showBonusMessages
    }

    override fun closeCurrentScreen() {
        finish()
    }

    /**
     * Unlike closeCurrentScreen, lets the exit transition play before the activity finishes.
     */
    override fun enqueueClosingCurrentScreen() {
        ActivityCompat.finishAfterTransition(this)
    }

    override fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle) {
        // empty implementation
    }

    override fun fireMenuAction(menuItemId: String) {
        // empty implementation
    }

    /**
     * Both ids refer to views in the activity_login layout set in onCreate, so that layout must
     * define content_layout and popup_content_layout.
     */
    @get:IdRes
    override val fragmentContainerId: Int get() = R.id.content_layout

    @get:IdRes
    override val popupFragmentContainerId: Int get() = R.id.popup_content_layout

    override fun goToCasino() {
        // unused
    }

    override fun goToMainScreen() {
        closeCurrentScreen()
    }

    override fun handlePromotionClick(promotionItem: PromotionItem) {
        // do nothing
    }

    override fun launchApp(checkMaintenancePage: Boolean) {
        startSplashScreen(checkMaintenancePage)
    }

    override fun navigateToForceUpdateScreen() {
        startForceUpdateScreen()
    }

    /**
     * The callback's middle argument is ignored; the full URL and page name it supplies go into a
     * page fragment with a back button and no search.
     */
    override fun navigateToRedirectUrl(url: String) {
        // The redirect page replaces the current one without animation.
        Utils.openUrlWithMode(this, middleLayer.getUrls, url, middleLayer.repository.licenseeSettings.clientType) { fullUrl, _, pageName ->
            replaceFragment(
                ExternalPageFragment.builderWithBack().withUrl(fullUrl).withPageName(pageName).noSearch().build(),
                showTransitionAnimation = false
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The cast throws if time_view is not a LobbyRegulationBarView; the field must be set here
        // because the hide steps below dereference it with !!.
        timeStatusBarView = findViewById<View>(R.id.time_view) as LobbyRegulationBarView
        showBonusMessages = intent.getBooleanExtra(SHOW_BONUS_MESSAGES, true)
        skipVisibleToaster = intent.getBooleanExtra(SKIP_VISIBLE_TOASTER, false)
        // On recreation the fragment manager restores the page fragment, so a new one is built
        // only when there is no saved state.
        if (savedInstanceState == null) {
            // Default result, so the caller sees a cancelled result unless runGameWithParams later
            // sets RESULT_OK.
            setResult(Activity.RESULT_CANCELED)
            val title = intent.getStringExtra(Intent.EXTRA_TITLE)
            val url = intent.getStringExtra(URL)
            val urlId = intent.getStringExtra(URL_ID)
            // HIDE_HEADER feeds the noHeader call and HIDE_SUBHEADER feeds the noSubHeader call
            // below.
            val hideChromeInfoBottomBar = intent.getBooleanExtra(HIDE_HEADER, false)
            val hideChromeInfoTopBar = intent.getBooleanExtra(HIDE_SUBHEADER, false)
            val noDeposit = intent.getBooleanExtra(NO_DEPOSIT, false)
            val zoomSupport = intent.getBooleanExtra(ZOOM_SUPPORTED, false)
            val hideTimeStatusBar = intent.getBooleanExtra(LOBBY_REGULATION_BAR, false)
            val openNewWindowUrlsInExternalBrowser = intent.getBooleanExtra(OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER, false)
            val usePostMessageWrapper = intent.getBooleanExtra(USE_POST_MESSAGE_WRAPPER, false)
            val queryParams = intent.getBundleExtra(QUERY_PARAMS_INTENT_KEY)

            // Example: ACTION_EXTERNAL_PAGE with NO_NAVIGATION and ZOOM_SUPPORTED both true builds
            // through builder(true), adds withZoom, and stores true under NO_NAVIGATION in the
            // fragment's arguments. Any other action ignores the urlId, navigation, deposit, zoom,
            // header, query and new-window extras.
            when (intent.action) {
                ACTION_EXTERNAL_PAGE_SAMPLE -> {
                    val fragment = ExternalPageFragment.forSampleUrl(title, url, hideTimeStatusBar, usePostMessageWrapper)
                    replaceFragment(fragment)
                }
                ACTION_EXTERNAL_PAGE -> {
                    val noNavigation = intent.getBooleanExtra(NO_NAVIGATION, false)
                    val builder = ExternalPageFragment.builder(noNavigation)
                        .withTitle(title)
                        .withUrlId(urlId)
                        .withUrl(url)
                        .hideSearch()
                        .hiddenTimeStatusBar(hideTimeStatusBar)
                        .withQuery(queryParams)
                        .withPostMessageWrapper(usePostMessageWrapper)
                        .openNewWindowUrlInExternalBrowser(openNewWindowUrlsInExternalBrowser)
                        .noDepositButton(noDeposit)
                    // Header, subheader and zoom options are applied only when true; when false,
                    // the builder keeps its own defaults.
                    if (hideChromeInfoBottomBar) {
                        builder.noHeader()
                    }
                    if (hideChromeInfoTopBar) {
                        builder.noSubHeader()
                    }
                    if (zoomSupport) {
                        builder.withZoom()
                    }
                    val fragment = builder.build()
                    // Because of the safe call, the flag is not stored if build() produced no
                    // argument bundle.
                    fragment.arguments?.put(NO_NAVIGATION, noNavigation)
                    replaceFragment(fragment)
                }
                else -> {
                    val fragment = ExternalPageFragment.forSampleUrl(title, url, hideTimeStatusBar, usePostMessageWrapper)
                    replaceFragment(fragment)
                }
            }
            // This runs on every creation. The field is cleared after hiding, so the
            // reference to the bar is dropped.
            if (hideTimeStatusBar) {
                timeStatusBarView!!.visibility = View.GONE
                timeStatusBarView = null
            }
        } else if (intent.getBooleanExtra(LOBBY_REGULATION_BAR, false)) {
            // On recreation, setContentView inflates the bar again, so it must be hidden again;
            // the flag is read straight from the intent.
            timeStatusBarView!!.visibility = View.GONE
            timeStatusBarView = null
        }
    }

    /**
     * Closing the reconnection dialog finishes the page instead of leaving it shown.
     */
    override fun onReconnectionDialogClose() {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // One collector for the activity's life, so a logout while it is stopped still closes the page.
        if (loginEventJob?.isActive == true) return
        // flowOn moves only the upstream collection to the IO dispatcher, so onEach, and with it
        // finish, runs in lifecycleScope. If the flow throws, catch logs the error and the job
        // completes, so the next onStart starts a new collector.
        val loginEventFlow: Flow<LoginEvent> = middleLayer.userService.loginEventFlow
        loginEventJob = loginEventFlow.flowOn(Dispatchers.IO)
            .onEach { loginEvent ->
                if (loginEvent is LoginEvent.Logout) {
                    finish()
                }
            }
            .onCompletion { }
            .catch { Logger.error(it) }
            .launchIn(lifecycleScope)
    }

    override fun openExternalApp(packageName: String) {
        // Implementation is not required.
    }

    override fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean) {
        // Implementation is not required.
    }

    override fun runGame(params: LaunchGameParams) {
        // Sets isRealMode to true on every launch from this page before the params go back to the
        // caller.
        params.isRealMode = true
        runGameWithParams(params)
    }

    override fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?) {
        // unused
    }

    /**
     * Returns the launch to the caller instead of starting the game: the caller gets RESULT_OK
     * with the params under the gameParamsResult extra, which replaces the cancelled result set in
     * onCreate.
     */
    override fun runGameWithParams(gameParams: LaunchGameParams) {
        val data = Intent()
        data.putExtra("gameParamsResult", gameParams)
        setResult(Activity.RESULT_OK, data)
        ActivityCompat.finishAfterTransition(this)
    }

    override fun showAutoLogin(
        username: String?,
        password: String?,
        temptoken: String?,
        externalToken: String?,
        extras: Bundle?
    ) {
        // Replaces the current page with the auto-login screen and passes the credentials and
        // tokens through unchanged; any of them may be null.
        replaceFragment(
            AutoLoginFragment.newInstance(username, password, temptoken, externalToken, extras)
        )
    }

    override fun showDeposit() {
        // Delegates to the two-argument showDeposit overload with the deposit URL type and the
        // localized deposit title.
        showDeposit(UrlType.DEPOSIT, I18N["LOBBY_DEPOSIT_SCREEN_TITLE"])
    }

    override fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, gameSource: String) {
        // implementation is not required
    }

    override fun showLogin(selectBottomNavigationItem: Boolean) {
        // do nothing
    }

    override fun showMenu() {
        // do nothing
    }

    override fun showRegistration(gameInfo: GameInfo?) {
        // Unlike navigateToRedirectUrl, this uses addFragment rather than replacing the current
        // page. The page carries the optional game info and has the login button, subheader and
        // search turned off.
        Utils.openRegistrationWithMode(this, middleLayer) { fullUrl, _, pageName ->
            addFragment(ExternalPageFragment.builderWithBack()
                .withTitle(I18N["LOBBY_REGISTRATION_SCREEN_TITLE"]).withUrl(fullUrl).withPageName(pageName).withGameInfo(gameInfo)
                .noLoginButton().noSubHeader().noSearch().build())
        }
    }

    override fun showSearch(searchText: String?) {
        // do nothing
    }

    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) {
        // do nothing
    }

    override fun showSuccessfulRegistrationMessage() {
        // do nothing
    }

    /**
     * Returns the SKIP_VISIBLE_TOASTER extra read in onCreate, which is false by default.
     */
    override fun skipMessageProcessing(): Boolean {
        return skipVisibleToaster
    }

    /**
     * Always false, so this page never asks for WSM messages to be skipped; whether they are
     * processed is decided by allowMessageProcessingWSM.
     */
    override fun skipMessageWSM(): Boolean {
        return false
    }
}
