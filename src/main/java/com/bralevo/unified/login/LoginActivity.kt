/*
 * Runs the sign-in flow as its own screen. It reads launch extras into flags, turns an optional
 * game id into an after-login action, then shows either a fingerprint dialog or a login fragment
 * from a factory. Fragments call back through the navigator methods to open change-password,
 * forgot-password, registration, auto-login or redirect pages inside this activity. On a fresh
 * start the result is cancelled; only closeLoginScreen or navigateToRedirectUrl set it to OK, and
 * closeLoginScreen returns whatever runGame stored earlier.
 */
package com.bralevo.unified.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.LaunchGame
import com.bralevo.middle.userservice.None
import com.bralevo.regulation.LobbyRegulationBarView
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.ext.blockBackPress
import com.bralevo.unified.commons.fa.FAHelper
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.login.autologin.AutoLoginContract
import com.bralevo.unified.login.autologin.AutoLoginFragment
import com.bralevo.unified.login.changepassword.ChangePasswordFragment
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment
import com.bralevo.unified.login.nativelogin.LoginFragment
import com.bralevo.unified.login.weblogin.WebLoginFragment
import com.bralevo.unified.utils.Utils

class LoginActivity : BaseActivity(), BaseLoginContract.Navigator, AutoLoginContract.Navigator {
    private var disableBack: Boolean = false
    private var disableSearch: Boolean = false
    /**
     * Passed to the fingerprint dialog. Unlike the other flags, onCreate does not reset it, so it
     * changes only when the intent has extras.
     */
    private var closeLoginAfterFingerprintCancel: Boolean = false
    private var startMainScreen: Boolean = false
    /**
     * Stays null until runGame fills it. A closeLoginScreen call before that returns RESULT_OK
     * with no data.
     */
    private var finishIntent: Intent? = null
    private var gameInfo: GameInfo? = null
    /**
     * Stays None unless the GAME_ID lookup finds a lobby game; that case turns it into LaunchGame
     * for the dialog and fragments.
     */
    private var afterLoginAction: AfterLoginAction = None
    /**
     * Set at the end of onCreate. Until then lockBackButton has no callback to update.
     */
    private var onBackPressedCallback: OnBackPressedCallback? = null

    @get:IdRes
    override val fragmentContainerId get() = R.id.content_layout

    @get:IdRes
    override val popupFragmentContainerId get() = R.id.popup_content_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        timeStatusBarView = findViewById<View>(R.id.time_view) as LobbyRegulationBarView

        // The flags are reset before the extras are read, so an intent without a Bundle leaves
        // back, search and main-screen options at false.
        disableBack = false
        disableSearch = false
        startMainScreen = false

        intent.apply {
            if (extras != null) {
                disableBack = getBooleanExtra(DISABLE_BACK, false)
                disableSearch = getBooleanExtra(DISABLE_SEARCH, false)
                startMainScreen = getBooleanExtra(START_MAIN_SCREEN, false)
                closeLoginAfterFingerprintCancel = getBooleanExtra(CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL, false)
            }

            // This runs even when the extras check above fails. If the repository returns null,
            // gameInfo becomes null and afterLoginAction stays None.
            if (getStringExtra(GAME_ID) != null) {
                val info: LobbyGameInfo? = middleLayer.gamesRepository.getLobbyGame(getStringExtra(GAME_ID)!!)
                gameInfo = info
                if (info != null) {
                    afterLoginAction = LaunchGame(info, null)
                }
            }
        }

        // Only on a fresh creation, so the dialog or login fragment is not shown again when the
        // activity is recreated with saved state.
        if (savedInstanceState == null) {
            setResult(Activity.RESULT_CANCELED)
            // On the fingerprint path the time bar is hidden. If fingerprint fails,
            // onFingerprintError falls back to the regular login fragment.
            if (middleLayer.fingerprintLogin.shouldLoginWithNativeFingerprint()) {
                timeStatusBarView!!.visibility = View.GONE
                FingerprintDialogs.showCommonLoginDialog(
                    afterLoginAction,
                    closeLoginAfterFingerprintCancel,
                    supportFragmentManager)
            } else {
                showLoginFragment()
            }
        }

        // isBackDisabled is checked once here. Later changes reach the callback only through
        // lockBackButton.
        onBackPressedCallback = blockBackPress(isBackDisabled())
    }

    override fun onFingerprintError() {
        showLoginFragment()
    }

    fun showLoginFragment() {
        // The factory picks the web or native builder from the repository and URLs. Only those two
        // types are handled below.
        val builder: BaseLoginFragment.Builder<*> =
            LoginFragmentFactory.builder(middleLayer.repository, middleLayer.getUrls)

        // Search is always turned off on the login screen
        val fragment: HeaderFragment<*, *>? =
            if (builder is WebLoginFragment.Builder) {
                // Both branches apply the same options. Because noSearch is called again after
                // apply, the disableSearch flag never decides the result. afterLoginAction is set
                // again from gameInfo, which gives the same value onCreate set.
                builder.apply {
                    if (!disableBack) withBack()
                    if (disableSearch) noSearch()
                    if (startMainScreen) startMainScreen()
                    gameInfo?.let {
                        afterLoginAction = LaunchGame(it, null)
                        withGameInfo(it)
                    }
                }.noSearch().build()
            } else if (builder is LoginFragment.Builder) {
                builder.apply {
                    if (!disableBack) withBack()
                    if (disableSearch) noSearch()
                    if (startMainScreen) startMainScreen()
                    gameInfo?.let {
                        afterLoginAction = LaunchGame(it, null)
                        withGameInfo(it)
                    }
                }.noSearch().build()
            } else {
                null
            }

        // Requires the factory to return one of the two builder types above; any other builder
        // leaves fragment null and this throws. The tag is the one the deep links and results look up.
        val container = if (middleLayer.repository.licenseeSettings.isPopupLoginEnabled) popupFragmentContainerId else fragmentContainerId
        // replace removes whatever the container held, so calling this again from
        // onFingerprintError or showStandardLogin swaps in a fresh login fragment.
        supportFragmentManager.beginTransaction().replace(container, fragment!!, "loginFragment").commit()
    }

    override fun onReconnectionDialogClose() {
        finish()
    }

    /**
     * The callback is recomputed here, so a fragment can block back while a request is running and
     * allow it again afterwards.
     */
    override fun lockBackButton(isLocked: Boolean) {
        isBackButtonLocked = isLocked
        onBackPressedCallback?.isEnabled = isBackDisabled()
    }

    /**
     * Latches: once the blocked-UI value is true, disableBack stays true for the life of this
     * activity. For example, if it reads true once and false later, back remains disabled.
     */
    fun isBackDisabled(): Boolean {
        if (!disableBack) {
            disableBack = FAHelper.isUiBlocked().value
        }
        // Back is blocked by the DISABLE_BACK extra (or a blocked UI), and while lockBackButton(true) holds.
        return disableBack || isBackButtonLocked
    }

    /**
     * This only stores the parameters. The screen stays open until closeLoginScreen sends them
     * back under the "gameParamsResult" key.
     */
    override fun runGame(params: LaunchGameParams) {
        finishIntent = Intent().also {
            it.putExtra("gameParamsResult", params)
        }
    }

    override fun goToMainScreen() {
        finish()
    }

    /**
     * Several navigator callbacks have empty bodies, so asking this screen for deposit, menu,
     * search, bonus messages and similar actions does nothing.
     */
    override fun showSuccessfulRegistrationMessage() {}

    /**
     * The licensee setting picks the popup container or the regular one. closeChangePasswordScreen
     * later pops the back stack to remove it.
     */
    override fun showChangePasswordScreen(gameInfo: GameInfo?) {
        val fragment = ChangePasswordFragment.newInstance(gameInfo)

        if (middleLayer.repository.licenseeSettings.isPopupChangePasswordEnabled)
            addPopupFragment(fragment, true)
        else
            addFragment(fragment, true)
    }

    /**
     * With web forgot-password on, the URL is resolved for the client type and opened in an
     * external page without search or login button. Otherwise the native fragment gets the game
     * and user name.
     */
    override fun showForgotPasswordScreen(gameInfo: GameInfo?, userName: String?) {
        if (middleLayer.repository.licenseeSettings.isWebForgotPasswordEnabled)
            Utils.openUrlWithMode(
                this,
                middleLayer.getUrls,
                UrlType.FORGOT.id,
                middleLayer.repository.licenseeSettings.clientType,
            ) { url, _, pageName ->
                addFragment(
                    ExternalPageFragment.builder()
                        .withTitle(I18N.get("LOBBY_FORGOT_PASSWORD_SCREEN_TITLE"))
                        .withUrl(url)
                        .withPageName(pageName)
                        .noLoginButton()
                        .noSubHeader()
                        .noSearch()
                        .build(),
                    true,
                )
            }
         else addFragment(ForgotPasswordFragment.newInstance(gameInfo, userName), true)
    }

    override fun showDeposit() {}

    override fun showLogin(selectBottomNavigationItem: Boolean) {}

    override fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean) {}

    override fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle) {}

    override fun showSearch(searchText: String?) {}

    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) {
        showLoginFragment()
    }

    override fun showMenu() {}

    /**
     * Clears every fragment, login included, so the auto-login screen runs alone.
     */
    override fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?) {
        replaceAllFragments(AutoLoginFragment.newInstance(username, password, temptoken, externalToken, extras))
    }

    override fun showMyAccountNavigationStrategy(s: String?) {}

    override fun navigateToForceUpdateScreen() {
        startForceUpdateScreen()
    }

    /**
     * The result is set to OK before the page opens, so leaving the activity afterwards still
     * reports success, with no data.
     */
    override fun navigateToRedirectUrl(url: String) {
        setResult(Activity.RESULT_OK)
        Utils.openUrlWithMode(
            this,
            middleLayer.getUrls,
            url,
            middleLayer.repository.licenseeSettings.clientType,
        ) { redirectUrl, _, pageName ->
            replaceAllFragments(
                ExternalPageFragment.builderWithBack()
                    .withPageName(pageName)
                    .withUrl(redirectUrl)
                    .noSearch()
                    .build(),
            )
        }
    }

    /**
     * Finishes this activity after starting the main screen. The result stays at whatever was set
     * earlier, which is cancelled on a fresh start.
     */
    override fun startMainScreen() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun fireMenuAction(menuItemId: String) {}

    /**
     * skipReturnToMainScreen is ignored. The result always carries finishIntent, which may be
     * null.
     */
    override fun closeLoginScreen(skipReturnToMainScreen: Boolean) {
        setResult(Activity.RESULT_OK, finishIntent)
        finish()
    }

    override fun closeForgotPasswordScreen() {
        supportFragmentManager.popBackStack()
    }

    /**
     * The isFinishing check stops fragment transactions on a closing activity. When fingerprint is
     * offered, stored fingerprint credentials are cleared before the change-password page is
     * popped.
     */
    override fun closeChangePasswordScreen() {
        if (isFinishing) return

        if (middleLayer.fingerprintLogin.shouldOfferFingerprint())
            middleLayer.fingerprintLogin.clearCredentials()
        supportFragmentManager.popBackStack()
    }

    override fun closeCurrentScreen() = finish()

    /**
     * Unlike closeCurrentScreen, this lets any exit transition finish before the activity goes
     * away.
     */
    override fun enqueueClosingCurrentScreen() = ActivityCompat.finishAfterTransition(this)

    override fun showBonusMessages() {}

    /**
     * The registration page is added on top of the login fragment with a back option, and carries
     * the pending game so it can continue after signing up.
     */
    override fun showRegistration(gameInfo: GameInfo?) {
        Utils.openRegistrationWithMode(
            context = this,
            middleLayer = middleLayer,
        ) { url, _, pageName ->
            addFragment(
                ExternalPageFragment.builderWithBack()
                    .withTitle(I18N.get("LOBBY_REGISTRATION_SCREEN_TITLE"))
                    .withUrl(url)
                    .withPageName(pageName)
                    .withGameInfo(gameInfo)
                    .noLoginButton()
                    .noSearch()
                    .noSubHeader()
                    .build(),
            )
        }
    }

    /**
     * Intent extra keys read in onCreate. CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL and GAME_ID are
     * read but not set by getIntent.
     */
    companion object {
        const val DISABLE_BACK = "disableBack"
        const val DISABLE_SEARCH = "disableSearch"
        const val START_MAIN_SCREEN = "startMainScreen"
        const val CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL = "closeLoginAfterFingerprintCancel"

        const val GAME_ID = "gameId"
        const val SELECT_BOTTOM_NAVIGATION_ITEM = "selectBottomNavigationItem"

        /**
         * Builds the launch intent with only the three boolean options. Callers that need a game
         * must add GAME_ID themselves.
         */
        fun getIntent(context: Context, disableBack: Boolean, disableSearch: Boolean, startMainScreen: Boolean): Intent =
            Intent(context, LoginActivity::class.java).also {
                it.putExtra(DISABLE_BACK, disableBack)
                it.putExtra(DISABLE_SEARCH, disableSearch)
                it.putExtra(START_MAIN_SCREEN, startMainScreen)
            }
    }
}
