package com.bralevo.unified.login.nativelogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.BaseLoginFragment
import com.bralevo.unified.login.BaseLoginPresenter
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.view.LoadingView

/**
 * The app's own login form: user name and password, with the ways on to registration and the
 * forgotten password. Its state ([LoginViewModel]) survives recreation.
 */
class LoginFragment : BaseLoginFragment<BaseLoginContract.Presenter, BaseLoginContract.BaseLoginContainer>() {

    private var viewModel = LoginViewModel()
    private lateinit var userName: EditText
    private lateinit var password: EditText
    private lateinit var errorText: TextView
    private lateinit var loadingView: LoadingView

    override val configType: String
        get() = "screen_login:login"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_LOGIN_SCREEN_TITLE"))
        savedInstanceState?.getParcelable<LoginViewModel>(VIEW_MODEL)?.let { viewModel = it }
        userName = view.findViewById(R.id.username_field)
        password = view.findViewById(R.id.password_field)
        errorText = view.findViewById(R.id.login_error_text)
        loadingView = view.findViewById(R.id.login_loading_view)
        userName.hint = I18N.get("LOBBY_LOGIN_TEXT_PLACEHOLDER_LOGIN")
        password.hint = I18N.get("LOBBY_LOGIN_TEXT_PLACEHOLDER_PASSWORD")
        if (savedInstanceState == null) userName.setText(middle.settings.savedUserName)
        view.findViewById<Button>(R.id.login_btn).apply {
            text = I18N.get("LOBBY_LOGIN_BUTTON")
            setOnClickListener { login() }
        }
        view.findViewById<Button>(R.id.forgot_password_btn).apply {
            text = I18N.get("LOBBY_LOGIN_FORGOT_PASSWORD")
            setOnClickListener { presenter?.forgotPasswordButtonClicked(userName.text.toString()) }
        }
        view.findViewById<Button>(R.id.register_btn).apply {
            text = I18N.get("LOBBY_LOGIN_REGISTER")
            setOnClickListener { presenter?.registrationButtonClicked() }
        }
        updateView()
    }

    /** Both fields are needed; an empty one is marked and nothing is sent. */
    private fun login() {
        val name = userName.text.toString().trim()
        val pass = password.text.toString()
        viewModel.isUserNameError = name.isEmpty()
        viewModel.isPasswordError = pass.isEmpty()
        if (name.isEmpty() || pass.isEmpty()) {
            viewModel.error = I18N.get("LOBBY_LOGIN_FILL_IN_FIELDS")
            updateView()
            return
        }
        viewModel.error = null
        presenter?.doLogin(name, pass, emptyMap())
    }

    private fun updateView() {
        loadingView.isVisible = viewModel.isLoading
        errorText.text = viewModel.error
        errorText.isVisible = !viewModel.error.isNullOrEmpty()
        userName.isActivated = viewModel.isUserNameError
        password.isActivated = viewModel.isPasswordError
    }

    override fun setProgressIndicator(visible: Boolean) {
        super.setProgressIndicator(visible)
        viewModel.isLoading = visible
        if (view != null) updateView()
    }

    override fun showError(message: String) {
        viewModel.isLoading = false
        viewModel.isServerError = true
        viewModel.error = message
        if (view != null) updateView()
    }

    override fun clearPassword() {
        if (view != null) password.text = null
    }

    override fun scrollContentUp() {
        view?.scrollTo(0, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(VIEW_MODEL, viewModel)
    }

    override fun createPresenter(
        savedInstanceState: Bundle?,
        gameInfo: GameInfo?,
        menuItemStyle: MenuItemWrapperStyle?,
        analyticsParams: Map<String, String>?,
        fingerprintModel: FingerprintHelper.Model,
        loginPopupsManager: LoginPopupsManager
    ): BaseLoginContract.Presenter {
        val helper = NoFingerprintHelper
        fingerprintHelper = helper
        return BaseLoginPresenter(
            middle, helper, this, navigator, NativeLoginModel(gameInfo, action, menuItemStyle),
            loginPopupsManager, selectBottomNavigationItem, lifecycleScope
        )
    }

    /** The form asks for no fingerprint itself: the host's fingerprint dialog comes before it. */
    private object NoFingerprintHelper : FingerprintHelper {
        override fun injectNavigator(presenter: BaseLoginContract.Presenter) {}
        override fun onStart() {}
    }

    private class NativeLoginModel(
        private val gameInfo: GameInfo?,
        private val action: ActionType?,
        private val menuItemStyle: MenuItemWrapperStyle?
    ) : BaseLoginContract.Model {
        override fun getGame() = gameInfo
        override fun getAction() = action
        override fun getMenuItemStyle() = menuItemStyle
        override fun stayOnPageAfterLogin() = false
    }

    class Builder : BaseLoginFragment.Builder<LoginFragment>() {
        override fun createFragment() = LoginFragment()
    }

    companion object {
        private const val VIEW_MODEL = "loginViewModel"
    }
}
