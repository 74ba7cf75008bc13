package com.bralevo.unified

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.utils.toMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

// The work UnifiedLobby starts for its pages: each runs on the lobby's UI scope and does its
// waiting in [coroutineContext].

/** The live agent's chat: the chat page of this session, in the browser. */
suspend fun openLiveAgentChat(coroutineContext: CoroutineContext, logger: Logger, lobby: UnifiedLobby, context: Activity) {
    val middleLayer = (context.applicationContext as LobbyApplication).middleLayer
    runCatching { withContext(coroutineContext) { middleLayer.getUrls.getUrl(UrlType.EXTERNAL_CHAT.id) } }
        .onSuccess { AndroidUtils.openUrlInExternalBrowser(context, it, simpleStatistics = Utils.getStatistics(context)) }
        .onFailure { logger.e(lobby, exception = it) }
}

/** The licensee's external cashier: the deposit page of this session, in the browser. */
suspend fun openExternalCashierUrl(
    coroutineContext: CoroutineContext,
    logger: Logger,
    context: Context,
    urlsService: GetUrls,
    externalPageParams: ExternalPageParams,
    lobby: UnifiedLobby
) {
    runCatching { withContext(coroutineContext) { urlsService.getUrl(externalPageParams.url, externalPageParams.urlParams.toMap()) } }
        .onSuccess { AndroidUtils.openUrlInExternalBrowser(context, it, externalPageParams.statisticsPageName, Utils.getStatistics(context)) }
        .onFailure { logger.e(lobby, exception = it) }
}

/** Where a sample page opens in the app: the external page screen, as a sample. */
fun openSampleUrlCallback(context: Context, title: String?, lobby: UnifiedLobby): (String, FragmentScope?, String) -> Any = { url, _, _ ->
    context.startActivity(Intent(context, ExternalPageActivity::class.java).apply {
        action = ExternalPageActivity.ACTION_EXTERNAL_PAGE_SAMPLE
        putExtra(Intent.EXTRA_TITLE, title)
        putExtra(ExternalPageActivity.URL, url)
        putExtra(ExternalPageActivity.LOBBY_REGULATION_BAR, lobby.hideTimeStatusBarOnExternalPage(context))
    })
}

/**
 * Where a page opens in the app: a lobby screen's own pages when it keeps them, else the external page screen. A game's
 * screen and a lobby screen's pages without engagement messages are handed to the lobby, so they take the page screen.
 */
fun openUrlCallback(context: Context, externalPageParams: ExternalPageParams, lobby: UnifiedLobby): (String, FragmentScope?, String) -> Any = { url, scope, _ ->
    val host = AndroidUtils.getContextActivity(context)
    if (host is BaseActivity && !externalPageParams.hideIMSEngagementMessages) {
        host.openUrl(externalPageParams.copy(url = url, fragmentScope = scope ?: externalPageParams.fragmentScope), externalPageParams.hideHeader)
    } else {
        context.startActivity(Intent(context, ExternalPageActivity::class.java).apply {
            action = ExternalPageActivity.ACTION_EXTERNAL_PAGE
            putExtra(Intent.EXTRA_TITLE, externalPageParams.title)
            putExtra(ExternalPageActivity.URL, url)
            putExtra(ExternalPageActivity.HIDE_HEADER, externalPageParams.hideHeader)
            putExtra(ExternalPageActivity.HIDE_SUBHEADER, externalPageParams.hideSubHeader)
            putExtra(ExternalPageActivity.NO_DEPOSIT, externalPageParams.noDeposit == true)
            putExtra(ExternalPageActivity.USE_POST_MESSAGE_WRAPPER, externalPageParams.isUsePostMessageWrapper == true)
            putExtra(ExternalPageActivity.OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER, externalPageParams.openNewWindowUrlsInExternalBrowser)
            putExtra(ExternalPageActivity.LOBBY_REGULATION_BAR, lobby.hideTimeStatusBarOnExternalPage(context))
            putExtra(ExternalPageActivity.SHOW_BONUS_MESSAGES, externalPageParams.showBonusMessages)
        })
    }
}
