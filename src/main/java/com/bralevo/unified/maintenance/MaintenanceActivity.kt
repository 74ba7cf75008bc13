/*
 * Shows a single external web page full screen, with the base activity's navigation hooks left
 * empty except the relaunch hook, which goes back through the splash screen. On first creation it
 * reads a URL from the launching intent and passes it to `Utils.openUrlWithMode`. That call hands
 * back the final URL and page name, which become an `ExternalPageFragment` with no header, search
 * or deposit button.
 */
package com.bralevo.unified.maintenance

import android.content.Intent
import android.os.Bundle
import androidx.annotation.IdRes
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.R
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.utils.Utils

/**
 * Activity which shows only external page
 */

class MaintenanceActivity : BaseActivity() {
    override val popupFragmentContainerId = R.id.popup_content_layout

    @IdRes
    override val fragmentContainerId: Int = R.id.content_layout
    override val ignoreMiddleLayerInitError: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maintenance)

        // The page is added only on first creation, because after recreation the fragment manager
        // restores the existing fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // Throws IllegalArgumentException if the intent carries no `EXTRA_TEXT`, so every
            // caller must supply the URL.
            val url = requireNotNull(intent.getStringExtra(Intent.EXTRA_TEXT))
            // The lambda's `url` shadows the outer one and is the value resolved by
            // `openUrlWithMode`, which is the one actually loaded; the second callback argument is
            // ignored.
            Utils.openUrlWithMode(this, middleLayer.getUrls, url, middleLayer.repository.licenseeSettings.clientType) { url, _, pageName ->
                replaceFragment(ExternalPageFragment.builder()
                        .withUrl(url)
                        .withPageName(pageName)
                        .hideSearch()
                        .noDepositButton(true)
                        .noHeader()
                        .noSubHeader()
                        .build())
            }
        }
    }

    override fun launchApp(checkMaintenancePage: Boolean) {
        startSplashScreen(checkMaintenancePage)
    }

    /**
     * All remaining overrides are empty, so login, registration, menu, search, deposit and close
     * requests are ignored on this screen.
     */
    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) {}

    override fun showSuccessfulRegistrationMessage() {}

    override fun showMenu() {}

    override fun showRegistration(gameInfo: GameInfo?) {}

    override fun showSearch(searchText: String?) {}

    override fun showDeposit() {}

    override fun showLogin(selectBottomNavigationItem: Boolean) {}

    override fun closeCurrentScreen() {}

    override fun goToMainScreen() {}

    override fun enqueueClosingCurrentScreen() {}

    override fun onReconnectionDialogClose() {}
}
