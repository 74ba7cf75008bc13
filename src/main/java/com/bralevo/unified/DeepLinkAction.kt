/*
 * Routes one deep link to MainActivity navigation. The host picks the action, and for host "pages"
 * the path picks the screen. The uri's query parameters supply ids, keys and links, and several
 * screens get the whole uri. The class is a no-argument function, so each call runs the dispatch
 * once. A null or unknown host or path does nothing.
 */
package com.bralevo.unified

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.login.weblogin.WebLoginContract
import com.bralevo.unified.navigation.strategy.selectGameManagementMenuItem
import com.bralevo.unified.navigation.strategy.selectMyGamesMenuItem
import com.bralevo.unified.navigation.strategy.selectPromotionsMenuItem
import com.bralevo.unified.sportswrapper.kambi.KambiSportsWrapperFragment
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DeepLinkAction(
    private val host: String?,
    private val path: String?,
    private val activity: MainActivity,
    private val uri: Uri,
    private val isTrustedSource: Boolean
) : () -> Unit {
    override fun invoke() {
        // A null host makes the call a no-op. The Unit type argument lets the lambda end in a when
        // that need not cover every host.
        host?.let<String, Unit> {
            when (it) {
                "gameinfo" -> activity.showGameInfo(uri)
                "launchapp" -> {
                    // The appid value is used as a package name when looking up the launch intent.
                    val storeId = uri.getQueryParameter("appid")
                    // Where the app isn't installed, the link (its store page) opens instead.
                    val link = uri.getQueryParameter("link")

                    // Work on lifecycleScope is cancelled when the activity's lifecycle is
                    // destroyed.
                    activity.lifecycleScope.launch {
                        // Resolve the launch intent off the main thread, then start it
                        val launchIntent = withContext(Dispatchers.IO + Job()) {
                            // A missing appid gives a null intent, so control falls through to the
                            // link.
                            storeId?.let { id -> activity.packageManager.getLaunchIntentForPackage(id) }
                        }
                        // If there is neither a launch intent nor a link, nothing happens.
                        if (launchIntent != null) {
                            activity.startActivity(launchIntent)
                        } else if (link != null) {
                            activity.openUrlInBrowser(link)
                        }
                    }
                }
                "category" -> {
                    // With this setting off, category links are ignored entirely, and the main
                    // screen is not shown either.
                    if (activity.middleLayer.settings.openCategoryFeatureSupported) {
                        // Only the first query parameter name is used, as the category key, and
                        // its value is ignored. For example, "?slots&x=1" gives the key "slots".
                        val categoryName = uri.queryParameterNames.firstOrNull()?.let { key ->
                            activity.middleLayer.gameLayer.getCategory(key)?.also {
                                activity.openCategory(it)
                            }
                        }

                        // Despite its name, this holds the category object. It is null when there
                        // is no query key or no category matches, and then the main screen is
                        // shown.
                        if (categoryName == null) {
                            activity.showMainScreen()
                        }
                    }
                }
                "games" -> activity.showGames(uri)
                "oauth" -> {
                    (activity.supportFragmentManager.findFragmentByTag("loginFragment")
                            as? WebLoginContract.View)?.onHtcmd(uri.toString())
                }
                "pages" -> {
                    // A null path under "pages" does nothing.
                    path?.let<String, Unit> {
                        when (it) {
                            "casino" -> activity.navigationStrategy.showCasino()
                            "search" -> activity.showSearch()
                            "sports" -> {
                                // A missing subPage is sent as an empty string rather than
                                // skipped. It is sent before the sports wrapper is shown.
                                KambiSportsWrapperFragment.subPage.onNext(uri.getQueryParameter("subPage") ?: "")
                                activity.navigationStrategy.showSportsWrapper()
                            }
                            "moreapps" -> activity.showMoreAppsScreen()
                            "about" -> activity.showAboutScreen()
                            "games" -> activity.showGames(uri)
                            "gameinfo" -> activity.showGameInfo(uri)
                            "login" -> activity.showLogin()
                            "registration" -> {
                                // Only logged-out users get the registration screen. For logged-in
                                // users this link does nothing.
                                if (activity.middleLayer.userService.userState.isLoggedIn.not()) {
                                    activity.showRegistration(null)
                                }
                            }
                            "promotions" -> activity.navigationStrategy.selectPromotionsMenuItem()
                            "forgotPassword" -> activity.showForgotPasswordScreen(null, null)
                            "responsibleGambling" -> activity.openImsPage(UrlType.RESPONSIBLE_GAMING, null)
                            "webpage" -> activity.openWebPage(uri, isTrustedSource)
                            "myAccount" -> activity.showMyAccount()
                            "deposit" -> activity.showDeposit()
                            "gameManagement" -> {
                                // This return leaves invoke itself, so no screen opens when there
                                // is no downloadable content.
                                if (activity.middleLayer.gamesRepository.hasDownloadableContent().not()) return

                                // When selecting the menu item returns false, the standalone
                                // management screen opens instead.
                                if (!activity.navigationStrategy.selectGameManagementMenuItem()) {
                                    activity.showGameManagementScreen(true)
                                }
                            }
                            "mygames" -> if (!activity.navigationStrategy.selectMyGamesMenuItem()) {
                                // This uses the same fallback as gameManagement: when the menu
                                // item can't be selected, My Games opens directly.
                                activity.openMyGames(false, true)
                            }
                            "promotiondetail" -> {
                                activity.showPromotionDetails(uri)
                            }
                        }
                    }
                }
                "promotiondetail" -> activity.showPromotionDetails(uri)
                "launchgame" -> {
                    // A missing gamecode becomes an empty id. If the lookup returns null, nothing
                    // happens.
                    val gameId = uri.getQueryParameter("gamecode") ?: ""
                    // Inside apply, id and this refer to the lobby game that was found.
                    activity.middleLayer.lobbyRepository.getLobbyGame(gameId)?.apply {
                        // An unavailable game is silently not started.
                        if (activity.middleLayer.gamesRepository.isGameAvailable(id)) {
                            activity.runGameForRealFromNotification(this)
                        }
                    }
                }
                "promotions" -> activity.navigationStrategy.selectPromotionsMenuItem()
            }
        }
    }
}
