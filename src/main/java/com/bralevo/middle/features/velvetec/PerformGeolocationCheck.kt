/*
 * Runs one geolocation check and reports the outcome both as a VelveTecCheckState emission and
 * through the given continuation. It reads the location and fetches a server response on the IO
 * dispatcher. It then schedules the next check, starts the dialog flow, hands the request to the
 * VelveTecClient singleton, or fails with the server's user errors. The dialog and client paths do
 * not resolve the continuation here; the client path passes it to the listeners instead.
 */
package com.bralevo.middle.features.velvetec

import com.velvetec.client.VelveTecClient
import com.google.gson.Gson
import com.bralevo.middle.features.velvetec.VelveTecHelper.VelveTecCheckState
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.complete
import com.bralevo.unified.utils.corouatines.onError
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun VelveTecHelper.performGeolocationCheck(
    continuation: Continuation<Unit>,
    showDialogOnVelvetecRequested: Boolean
) {
    // Any failure to read the location other than cancellation is reported with the localized
    // forbidden-geolocation message, and the function stops.
    val location = try {
        locationHelper.getLocation()
    } catch (ex: Exception) {
        // A cancelled check (its timeout) is reported once, by runGeolocationCheckWithTimeout.
        if (ex is kotlinx.coroutines.CancellationException) throw ex
        val locationException = Exception(I18N["LOBBY_VELVETEC_ALERT_USER_FORBID_GEOLOCATION"])
        velveTecCheckState.tryEmit(VelveTecCheckState.Error(locationException))
        continuation.onError(locationException)
        return
    }
    val velvetecResponse = withContext(Dispatchers.IO) { fetchResponse(location) }
    val velveTecData = velvetecResponse.velveTecData
    val userErrors = velvetecResponse.userErrors
    if (userErrors == null && velveTecData != null) {
        val remaining = velveTecData.nextCheckIn
        // A positive nextCheckIn means no request is needed now. It is added to the current time
        // in milliseconds, so 60000 at 1,000,000 gives 1,060,000.
        if (remaining != null && remaining > 0) {
            val currentTimeMillis = System.currentTimeMillis()
            nextGeolocationCheckTime = remaining + currentTimeMillis
            startSchedule()
            velveTecCheckState.tryEmit(VelveTecCheckState.Complete)
            continuation.complete()
        } else {
            // A zero, negative or missing nextCheckIn calls for a live geolocation request.
            if (showDialogOnVelvetecRequested) {
                val dialogContext = Dispatchers.IO + Job()
                uiScopeNonCancelable.launch(EmptyCoroutineContext) {
                    runLocationProgress(dialogContext)
                }
            } else {
                val velvetec = VelveTecClient.getInstance(context).apply {
                    // Each listener receives the continuation so that the outcome of
                    // requestGeolocation can resolve it later. The Bluetooth listener is attached
                    // only when the config asks for the warning.
                    eventListener = GeolocationListener(this@performGeolocationCheck, velveTecData, continuation, this)
                    deviceConfigEventListener = DeviceConfigListener(this@performGeolocationCheck, continuation)
                    if (velveTecConfig.showBluetoothWarining) {
                        bluetoothListener = BluetoothListener(this@performGeolocationCheck, continuation)
                    }
                    userId = userService.userState.userId
                    license = velveTecData.license
                    geolocationReason = "regulationRequiredCheck"
                    // A null transactionId throws here, and runGeolocationCheckWithTimeout reports
                    // that as an error.
                    customFields.put("transactionId", velveTecData.transactionId!!)
                    velveTecConfig.velveTecCustomParameters?.forEach { entry ->
                        customFields.put(entry.key, entry.value)
                    }
                }
                Logger.e(TAG) { Gson().toJson(velvetec.customFields) }
                velvetec.requestGeolocation()
            }
        }
    } else if (userErrors?.userErrors != null) {
        // When the server returns user errors, the check fails with a VelveTecException that
        // carries the list.
        val velveTecException = VelveTecException(userErrors.userErrors)
        velveTecCheckState.tryEmit(VelveTecCheckState.Error(velveTecException))
        continuation.onError(velveTecException)
    } else {
        // A response with no data and no user-error list counts as a completed check.
        velveTecCheckState.tryEmit(VelveTecCheckState.Complete)
        continuation.complete()
    }
}
