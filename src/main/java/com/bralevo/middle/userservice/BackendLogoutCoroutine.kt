/*
 * Logs the user out of the backend and ends in the logged-out state. When withLoading is set, a
 * loader is shown first and hidden in finally. When a connection exists, both logout notification
 * handlers are unregistered, then the code waits for the caller's PAS and external-auth logouts
 * plus a UMS logout started here. It then reloads the predefined URLs and registers the handlers
 * again. Cancellations are rethrown wrapped, and any other failure goes to
 * BackendLogoutErrorLogging in withContextScope.
 */
package com.bralevo.middle.userservice

import com.bralevo.system.gateway.security.authentication.messages.LogoutNotification
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLogoutNotification
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.utils.Logger
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * pasLogout and externalAuthLogout come from the caller and are only awaited here, never started
 * or cancelled.
 */
class BackendLogoutCoroutine(
    private val userService: UserServiceImpl,
    private val withLoading: Boolean,
    private val pasLogout: Deferred<*>,
    private val externalAuthLogout: Deferred<*>,
    private val withContextScope: CoroutineScope,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            if (withLoading) {
                userService.middleLayer.reconnectionManager.showLoaderDialog(false)
            }

            // With no connection, no deferred is awaited and the user is switched to logged out
            // locally only.
            if (AndroidUtils.hasConnection(userService.context)) {
                // disable notification handlers
                userService
                    .network
                    .networkManager
                    .unregisterEventHandler(
                        userService.logoutNotificationHandler,
                        LogoutNotification::class.java
                    )
                userService
                    .network
                    .networkManager
                    .unregisterEventHandler(
                        userService.umsLogoutNotificationIEventHandler,
                        UMSGW_UMSLogoutNotification::class.java
                    )

                // The UMS logout is started only when connected and runs alongside the two
                // supplied deferreds.
                val umsLogout = scope.async { UmsLogoutCall(userService).invoke() }

                // If any of the three fails, awaitAll throws, so the URL reload, the handler
                // re-registration and the switch at 68 are skipped in favour of the catch.
                awaitAll(pasLogout, externalAuthLogout, umsLogout)

                userService.getUrls.loadPredefinedUrls()

                // enable notification handlers
                userService
                    .network
                    .networkManager
                    .registerEventHandler(
                        userService.logoutNotificationHandler,
                        LogoutNotification::class.java
                    )
                userService
                    .network
                    .networkManager
                    .registerEventHandler(
                        userService.umsLogoutNotificationIEventHandler,
                        UMSGW_UMSLogoutNotification::class.java
                    )
            }
            userService.switchStateToLoggedOut()
        } catch (throwable: Throwable) {
            // Rethrowing keeps cancellation propagating instead of starting the error path.
            if (throwable is CancellationException) {
                throw kotlinx.coroutines.CancellationException(
                    "Cancellation of " + Thread.currentThread().stackTrace[2].className,
                    throwable
                )
            }
            // Other errors are not rethrown; the logged-out switch is attempted again in withContextScope
            // rather than the caller's scope.
            withContextScope.launch(EmptyCoroutineContext) {
                // This is launched and not joined, so invoke can return before the retry finishes.
                BackendLogoutErrorLogging(userService, Logger).invoke()
            }
        } finally {
            if (withLoading) {
                userService.middleLayer.reconnectionManager.hideLoaderDialog()
            }
        }
    }
}
