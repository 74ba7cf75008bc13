/*
 * Hosts one submenu of the lobby menu in its own activity. On first creation it reads the parent
 * item id and a no-deposit flag from the intent, finds that item in the middle layer's lobby menu
 * content, and shows a SubmenuFragment built from the item's submenu style and localized title. As
 * the fragment's navigator it opens OpenUrl menu actions as external pages inside this activity
 * and finishes itself for main-screen and reconnection requests; most other navigation requests do
 * nothing.
 */
package com.bralevo.unified.submenu

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.regulation.LobbyRegulationBarView
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.R
import com.bralevo.unified.commons.ext.onDispatcherBackPressed
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubmenuActivity : BaseActivity(), SubmenuContract.Navigator  {
    companion object {
        const val EXTRA_PARENT_ID = "com.bralevo.unified.submenu.PARENT_ID"
        const val EXTRA_NO_DEPOSIT = "com.bralevo.unified.submenu.NO_DEPOSIT"
    }
    override val fragmentContainerId: Int get() = R.id.content_layout

    override val popupFragmentContainerId: Int get() = R.id.popup_content_layout
    /**
     * Closing goes through the back-press dispatcher path, whereas the enqueued variant below
     * finishes the activity directly after its exit transition.
     */
    override fun closeCurrentScreen() = onDispatcherBackPressed()
    override fun enqueueClosingCurrentScreen() = ActivityCompat.finishAfterTransition(this)
    override fun fireMenuAction(menuItemId: String) = Unit

    /**
     * Going to the main screen just finishes this activity, which reveals whatever activity lies
     * beneath it.
     */
    override fun goToMainScreen() = ActivityCompat.finishAfterTransition(this)

    override fun handlePromotionClick(promotionItem: PromotionItem) = Unit

    override fun navigateToForceUpdateScreen() { startForceUpdateScreen() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submenu)
        timeStatusBarView = findViewById<View>(R.id.time_view) as LobbyRegulationBarView

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // SubmenuFragment, and building another here would replace it.
        if (savedInstanceState == null) {
            val menuStyles = middleLayer.repository.menuConfig.lobbyMenuStyle?.menuContent

            val id = intent.getStringExtra(EXTRA_PARENT_ID)
            val menuStyle = findMenuStyleById(id, menuStyles)
            val menuTitle = findSubmenuTitle(id, menuStyles)

            // requireNotNull throws IllegalArgumentException when the id is missing or unknown, or
            // when its item has no submenu style; the title, by contrast, may stay null.
            val fragment = SubmenuFragment.newInstance(
                menuTitle = menuTitle,
                menuStyle = requireNotNull(menuStyle),
                noDeposit = intent.getBooleanExtra(EXTRA_NO_DEPOSIT, false)
            )

            replaceFragment(fragment)
        }
    }

    override fun onReconnectionDialogClose() = ActivityCompat.finishAfterTransition(this)

    /**
     * From here on, the app and game launches, deposit, game details, login, registration, menu
     * and search requests all return Unit and do nothing on this screen.
     */
    override fun openExternalApp(packageName: String) = Unit

    override fun runGame(params: LaunchGameParams) = Unit

    override fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?) = Unit

    override fun showDeposit() = Unit

    override fun showGameDetails(
        gameInfo: LobbyGameInfo,
        view: IGameItemView?,
        gameSource: String
    ) = Unit

    override fun showLogin(selectBottomNavigationItem: Boolean) = Unit

    override fun showRegistration(gameInfo: GameInfo?) = Unit

    override fun showMenu() = Unit

    override fun showSearch(searchText: String?) = Unit

    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) = Unit

    override fun showSuccessfulRegistrationMessage() = Unit

    override fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle) {
        // Only OpenUrl actions with a non-null url are handled; every other action type is
        // ignored.
        if (menuItemStyle.menuItemWrapperAction?.actionType == ActionType.OpenUrl) {
            val url = menuItemStyle.menuItemWrapperAction!!.url

            if (url != null) {
                // The page gets the no-deposit flag only for the item with id "deposit_button";
                // its title is the item name passed through I18N.
                val noDeposit = menuItemStyle.id == "deposit_button"
                val title = I18N.get(menuItemStyle.name)
                if (Utils.isUrlId(url)) {
                    // Resolve the url id off the main thread, then open the page on the main thread.
                    lifecycleScope.launch {
                        // The fresh Job detaches the lookup from lifecycleScope's job, so
                        // cancelling that scope does not cancel the lookup itself.
                        val finalUrl = withContext(Dispatchers.IO + Job()) {
                            Utils.getUrlById(
                                placeHolderUrl = url,
                                middleLayer = middleLayer,
                                context = this@SubmenuActivity,
                                logger = Logger
                            )
                        }
                        openUrl(finalUrl, noDeposit, title)
                    }
                } else
                    openUrl(url, noDeposit, title)
            }
        }
    }

    /**
     * Utils.openUrlWithMode receives the middle layer's urls and the licensee client type; when it
     * calls back, the final url and page name are shown in an ExternalPageFragment with the given
     * title and no-deposit flag.
     */
    fun openUrl(url: String, noDeposit: Boolean, title: String) = Utils
        .openUrlWithMode(this, middleLayer.getUrls, url, middleLayer.repository.licenseeSettings.clientType) { finalUrl, _, pageName ->
            addFragment(
                ExternalPageFragment.forUrl(title, finalUrl, noDeposit, true, pageName = pageName),
                true
            )
        }

    /**
     * For example, if id "sports" maps to an item whose action has submenu style S, the result is
     * S; a null map, a null or unknown id, or a missing action gives null.
     */
    fun findMenuStyleById(itemId: String?, styles: Map<String, MenuItemWrapperStyle>?): MenuStyle? = styles?.get(itemId)?.menuItemWrapperAction?.submenuStyle

    /**
     * Uses the same lookup as above but returns the item's name localized by I18N, or null when
     * any step is missing.
     */
    fun findSubmenuTitle(itemId: String?, styles: Map<String, MenuItemWrapperStyle>?) : String? =  styles?.get(itemId)?.name?.let { I18N.get(it) }
}
