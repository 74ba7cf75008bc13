package com.bralevo.unified.header

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.R
import com.bralevo.unified.commons.balancescope.BalanceScopeHelper
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.dialogs.balancepopup.BalancePopupDialog
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.ui.BaseFragment
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * A lobby screen under the lobby's header: the header's buttons as its [Builder] set them (back or
 * menu, search, the user's controls, no header at all), its title, and the lobby part ([fragmentScope])
 * and menu [action] it stands for. Taps on the header go to the screen, its presenter or the host.
 */
abstract class HeaderFragment<P : HeaderContract.Presenter, N> : BaseFragment<P, N>() {

    /** The menu action this screen answers to, highlighted in the menus while it shows. */
    open val action: ActionType? = null

    /** The screen's style in the lobby's common styles. */
    abstract val configType: String

    open val fragmentScope: FragmentScope = FragmentScope.NOT_SPECIFIED

    /** True once the screen's part of the lobby may show: its scope dialog, when it has one, is past. */
    val scopeStateFlow = MutableStateFlow(false)

    var noHeader = false
    private var noSubHeader = false
    private var withBack = false
    private var withMenu = false
    private var noSearch = false
    private var noDeposit = false
    private var noLogin = false

    lateinit var headerView: HeaderView
    var subHeaderView: SubHeaderView? = null
    var userStateView: UserStateView? = null

    /** The bar under the header stays while the content scrolls. */
    val isStickySubHeader: Boolean
        get() = middle.repository.licenseeSettings.isStickyLoginPanel

    fun isHeaderOldStyle(): Boolean = middle.repository.licenseeSettings.isHeaderOldStyle

    /** The view no longer scrolls away with the content. */
    fun clearScrollFlags(view: View?) {
        (view?.layoutParams as? AppBarLayout.LayoutParams)?.let {
            it.scrollFlags = 0
            view.layoutParams = it
        }
    }

    open fun fragmentCanSuspendDialog(): Boolean = false

    /** The screen's view and arguments, under the names the screens read them by. */
    val mView: View? get() = view
    val mArguments: Bundle? get() = arguments

    /** A tap on the header's title takes the content back to its top; screens that scroll say how. */
    open fun scrollContentUp() {}

    /** The footer's flag in the screen's config style; null when the style sets none. */
    protected open fun isFooterAllowedByConfigs(): Boolean? =
        middle.lobbyRepository.commonStyles.getConfigStyle(configType)?.footerEnabled

    private var progressDialog: AlertDialog? = null

    /** A waiting dialog with the given message, on the main thread whichever thread asks. */
    fun showProgressDialog(@StringRes message: Int) = activity?.runOnUiThread {
        stopProgressDialog()
        progressDialog = AlertDialog.Builder(requireContext()).setMessage(message).setView(ProgressBar(requireContext())).show()
    }

    fun stopProgressDialog() = activity?.runOnUiThread {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** The header's back button leaves the screen, as the system's back does. */
    open fun onBackButtonClicked() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            noHeader = it.getBoolean(NO_HEADER)
            noSubHeader = it.getBoolean(NO_SUB_HEADER)
            withBack = it.getBoolean(WITH_BACK)
            withMenu = it.getBoolean(WITH_MENU)
            noSearch = it.getBoolean(NO_SEARCH)
            noDeposit = it.getBoolean(NO_DEPOSIT)
            noLogin = it.getBoolean(NO_LOGIN)
        }
        presenter?.onCreate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val oldStyle = isHeaderOldStyle()
        val newHeader = view.findViewById<NewHeaderView>(R.id.header_view)
        val oldHeader = view.findViewById<OldHeaderView>(R.id.header_view_old)
        headerView = (if (oldStyle) oldHeader else newHeader) ?: newHeader ?: oldHeader ?: NewHeaderView(requireContext())
        (if (headerView === newHeader) oldHeader else newHeader)?.visibility = View.GONE
        subHeaderView = view.findViewById(R.id.sub_header_view)
        if (noHeader) {
            (headerView as View).visibility = View.GONE
            view.findViewById<View>(R.id.header)?.visibility = View.GONE
        }
        if (noSubHeader) subHeaderView?.visibility = View.GONE
        view.findViewById<View>(R.id.screen_background)
            ?.applyBasicStyle(middle.lobbyRepository.commonStyles.getConfigStyle(configType))

        setUpHeader(oldStyle)
    }

    private fun setUpHeader(oldStyle: Boolean) {
        val host = activity as? GlobalNavigator
        with(headerView) {
            addMode(if (withBack) HeaderView.MODE_BACK else if (withMenu) HeaderView.MODE_MENU else 0)
            if (!noSearch) addMode(HeaderView.MODE_SEARCH)
            if (!noLogin) addMode(HeaderView.MODE_USER_STATE)
            listener = object : HeaderView.Listener {
                override fun onBackClicked() = onBackButtonClicked()
                override fun onMenuClicked() { host?.showMenu() }
                override fun onSearchClicked() { host?.showSearch() }
                override fun onTitleClicked() { presenter?.headerClicked() }
            }
        }
        subHeaderView?.searchButton?.let {
            it.visibility = if (oldStyle && !noSearch) View.VISIBLE else View.GONE
            it.setOnClickListener { host?.showSearch() }
        }
        if (noLogin) return
        val userState = UserStateView(requireContext())
        userStateView = userState
        headerView.userStateContainer.addView(userState)
        middle.lobbyRepository.styles["navigation_bar:navigation"]?.let { userState.applyStyle(it) }
        userState.loginButton.setOnClickListener { presenter?.loginButtonClicked() }
        userState.registerButton.setOnClickListener { host?.showRegistration(null) }
        userState.depositButton.setOnClickListener { host?.showDeposit() }
        userState.myAccountButtonLoggedIn.setOnClickListener { host?.showMyAccountFromHeader() }
        userState.myAccountButtonLoggedOut.setOnClickListener { host?.showMyAccountFromHeader() }
        userState.balanceButton.setOnClickListener { button ->
            BalancePopupDialog.newInstance().apply { anchor = button }.show(childFragmentManager, BalancePopupDialog.TAG)
        }
        userState.isDepositControlsShown = !noDeposit
        showUserState(userState, middle.userService.userState)
        middle.userService.userStateFlow
            .onEach { showUserState(userState, it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /** The header's login or account controls, and the balance of the scope shown. */
    private fun showUserState(view: UserStateView, state: UserState) {
        view.updateUserState(state)
        view.refreshBalance(state, state.buttonBalances[BalanceScopeHelper.currentBalanceScope],
            view.style?.getContentStyle("button:balance"), middle.repository.licenseeSettings.isExtendedBalanceEnabled)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
        if (fragmentScope != FragmentScope.NOT_SPECIFIED) {
            lifecycleScope.launch {
                middle.lobby.commonDialogs.showScopeDialogIfRequired(requireActivity(), fragmentScope)
                scopeStateFlow.value = true
            }
        } else {
            scopeStateFlow.value = true
        }
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * Builds a screen with its header's settings as arguments; a screen's own builder adds its
     * arguments in [setupArgs].
     */
    abstract class Builder<T : HeaderFragment<*, *>> {
        private val args = Bundle()

        protected abstract fun createFragment(): T

        open fun setupArgs(args: Bundle) {}

        open fun withBack(): Builder<T> = set(WITH_BACK)

        open fun withMenu(): Builder<T> = set(WITH_MENU)

        open fun noSearch(): Builder<T> = set(NO_SEARCH)

        open fun noHeader(): Builder<T> = set(NO_HEADER)

        open fun noSubHeader(): Builder<T> = set(NO_SUB_HEADER)

        open fun noLoginButton(): Builder<T> = set(NO_LOGIN)

        open fun noDepositButton(noDeposit: Boolean = true): Builder<T> = set(NO_DEPOSIT, noDeposit)

        private fun set(key: String, value: Boolean = true): Builder<T> {
            args.putBoolean(key, value)
            return this
        }

        open fun build(): T = createFragment().apply {
            arguments = Bundle(this@Builder.args).also { setupArgs(it) }
        }
    }

    companion object {
        private const val NO_HEADER = "header_no_header"
        private const val NO_SUB_HEADER = "header_no_sub_header"
        private const val WITH_BACK = "header_with_back"
        private const val WITH_MENU = "header_with_menu"
        private const val NO_SEARCH = "header_no_search"
        private const val NO_DEPOSIT = "header_no_deposit"
        private const val NO_LOGIN = "header_no_login"
    }
}
