package com.bralevo.unified.login.autologin

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.login.LoginViewModel
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.view.LoadingView
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Logs in with what a page handed over, showing only the progress: the password, else the
 * temporary token, else the external token, else the page's cookies. Once the pop-ups after login
 * are done it goes on as its extras ask: to the redirect page, the cashier, the game, or back.
 * A refused login shows why and opens the login screen.
 */
class AutoLoginFragment : Fragment(), AlertButtonListener {

    private val middle: MiddleLayer
        get() = (requireActivity().application as LobbyApplication).middleLayer

    private val navigator: AutoLoginContract.Navigator?
        get() = activity as? AutoLoginContract.Navigator

    private lateinit var loginPopupsManager: LoginPopupsManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LoadingView(requireContext()).apply { progressView.setIndeterminate(true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginPopupsManager = ViewModelProvider(this)[LoginViewModel::class.java]
            .getLoginPopupsManager(childFragmentManager, null, savedInstanceState)
        middle.userService.loginEventFlow.onEach { onLoginEvent(it) }.launchIn(lifecycleScope)
        middle.userService.isLoginPopupsShown().filter { it }.onEach { goOn() }.launchIn(lifecycleScope)
        if (savedInstanceState == null) login()
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun login() {
        val args = requireArguments()
        val userName = args.getString(USERNAME).orEmpty()
        val customTokens = (args.getBundle(EXTRAS)?.getSerializable(CUSTOM_TOKENS) as? Map<String, String>).orEmpty()
        val password = args.getString(PASSWORD)
        val tempToken = args.getString(TEMP_TOKEN)
        val externalToken = args.getString(EXTERNAL_TOKEN)
        with(middle.userService) {
            when {
                !password.isNullOrEmpty() -> login(userName, password, customTokens)
                !tempToken.isNullOrEmpty() -> loginByTempToken(userName, tempToken, customTokens)
                !externalToken.isNullOrEmpty() -> loginByExternalToken(userName, externalToken, customTokens)
                else -> loginWithCookies(userName, customTokens)
            }
        }
    }

    private fun onLoginEvent(event: LoginEvent) {
        when (event.loginState) {
            LoginState.LoggedIn -> {
                if (extras.getBoolean(TRACK_REGISTRATION)) middle.analytics.sendEvent(Events.just("on_sign_up"))
                loginPopupsManager.processLogin(event)
            }
            LoginState.ForceUpdate -> navigator?.navigateToForceUpdateScreen()
            LoginState.Error, LoginState.GamStopSelfExcluded, LoginState.NameVerificationFail -> {
                Alert.builder()
                    .message(event.data as? String ?: I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE"))
                    .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                    .show(parentFragmentManager, null)
                navigator?.showStandardLogin(null, false)
            }
            LoginState.ShowTermsAndConditions ->
                middle.lobby.commonDialogs.showTermsAndConditionsDialog(event.data as? String, childFragmentManager, TERMS_REQUEST_ID)
            else -> Unit
        }
    }

    @Suppress("DEPRECATION")
    private fun goOn() {
        val navigator = navigator ?: return
        val redirectUrl = extras.getString(REDIRECT_URL)
        val gameInfo = extras.getParcelable<GameInfo>(GAME_INFO)
        when {
            !redirectUrl.isNullOrEmpty() -> navigator.navigateToRedirectUrl(redirectUrl)
            extras.getBoolean(OPEN_CASHIER) -> navigator.showDeposit()
            gameInfo != null -> navigator.runGame(LaunchGameParams(gameInfo.id, isRealMode = true, gameInfo = gameInfo))
            extras.getBoolean(STAY_ON_PAGE_AFTER_LOGIN) -> navigator.removeAutoLoginScreen(true)
            else -> navigator.closeCurrentScreen()
        }
    }

    /** The terms shown during the login: accepting goes on with it, declining logs out. */
    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        loginPopupsManager.onAlertButtonClicked(requestId)
        if (requestId != TERMS_REQUEST_ID) return
        if (buttonType == BUTTON_ACCEPT) middle.userService.acceptTermsAndConditions()
        else {
            middle.userService.forceLogout()
            navigator?.closeCurrentScreen()
        }
    }

    private val extras: Bundle
        get() = requireArguments().getBundle(EXTRAS) ?: Bundle.EMPTY

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        loginPopupsManager.onSaveInstanceState(outState)
    }

    companion object {
        private const val USERNAME = "username"
        private const val PASSWORD = "password"
        private const val TEMP_TOKEN = "temptoken"
        private const val EXTERNAL_TOKEN = "externalToken"
        private const val EXTRAS = "extras"
        private const val OPEN_CASHIER = "EXTRA_OPEN_CASHIER"
        private const val GAME_INFO = "EXTRA_GAME_INFO"
        private const val REDIRECT_URL = "REDIRECT_URL"
        private const val TRACK_REGISTRATION = "TRACK_REGISTRATION"
        private const val CUSTOM_TOKENS = "CUSTOM_TOKENS"
        private const val STAY_ON_PAGE_AFTER_LOGIN = "STAY_ON_PAGE_AFTER_LOGIN"
        private const val TERMS_REQUEST_ID = 18
        private const val BUTTON_ACCEPT = Alert.BUTTON_TYPE_POSITIVE

        fun newInstance(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?) =
            AutoLoginFragment().apply {
                arguments = Bundle().apply {
                    putString(USERNAME, username)
                    putString(PASSWORD, password)
                    putString(TEMP_TOKEN, temptoken)
                    putString(EXTERNAL_TOKEN, externalToken)
                    putBundle(EXTRAS, extras)
                }
            }
    }
}
