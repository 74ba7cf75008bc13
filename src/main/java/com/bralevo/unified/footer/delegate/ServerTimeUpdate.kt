package com.bralevo.unified.footer.delegate

import com.bralevo.unified.utils.Logger
import com.bralevo.unified.view.TimeTextView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Asks the server's time offset in [ioContext] and sets it, with the server's time zone, on the footer's clock.
 */
internal class ServerTimeUpdate(
    private val ioContext: CoroutineContext,
    private val logger: Logger,
    private val serverTimeView: TimeTextView,
    private val delegate: DefaultFooterDelegate
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val offset = withContext(ioContext) { delegate.middleLayer.umsService.getServerTimeOffset() }
            serverTimeView.setTimeZone(offset.serverTimeZone)
            serverTimeView.setTimeOffset(offset.offsetFromCurrentTimezone)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e)
        }
    }
}
