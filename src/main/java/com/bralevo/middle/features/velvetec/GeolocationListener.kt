/*
 * Bridges the VelveTec client's geolocation results back to the helper. A packet goes to
 * onGeolocationAvailableExecute, launched on uiScopeNonCancelable with a fresh IO context, but
 * only while the helper's stored continuation is active. A failure is first sent for validation on
 * IO. Code 608 renews the license from that response and requests geolocation again, while other
 * codes and any thrown error end the check with an Error state and onError.
 */
package com.bralevo.middle.features.velvetec

import com.velvetec.client.VelveTecClient
import com.velvetec.client.VelveTecClientListener
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.unified.utils.corouatines.onError
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GeolocationListener(
  private val helper: VelveTecHelper,
  private val data: VelvetecResponseMessage.SessionValidationData,
  private val continuation: Continuation<Unit>,
  private val client: VelveTecClient
) : VelveTecClientListener {
  override fun onGeolocationAvailable(geopacket: String?) {
    // A null continuation or one whose context has finished returns here, because the comparison
    // treats null as not true.
    if (helper.velveTecContinuation?.context?.isActive != true) {
      return
    }
    // The new Job means the helper's work does not belong to the job of the launching coroutine.
    val context = Dispatchers.IO + Job()
    uiScopeNonCancelable.launch {
      helper.onGeolocationAvailableExecute(context, continuation, data, geopacket)
    }
  }

  override fun onGeolocationFailed(error: com.velvetec.client.Error, geopacket: String?) {
    val context = Dispatchers.IO + Job()
    uiScopeNonCancelable.launch {
      try {
        val result = withContext(context) {
          helper.onGeolocationFailedSendValidate(error)
        }

        if (error.code == 608) {
          // Renew the license and request the geolocation again
          client.setLicense(result.velveTecData?.license)
          client.requestGeolocation()
        } else {
          try {
            // Throwing and catching here sends the VelveTecException through the usual reporting;
            // missing user errors give an empty list.
            throw VelveTecException(result.userErrors?.userErrors ?: emptyList())
          } catch (e: Throwable) {
            helper.velveTecCheckState.tryEmit(VelveTecHelper.VelveTecCheckState.Error(e))
            continuation.onError(e)
          }
        }
      } catch (e: Throwable) {
        val failure = if (e is CancellationException) {
          // The message names the class found at index 2 of the current thread's stack, and the
          // original cancellation is kept as the cause.
          CancellationException("Cancellation of " + Thread.currentThread().stackTrace[2].className, e)
        } else {
          e
        }
        helper.velveTecCheckState.tryEmit(VelveTecHelper.VelveTecCheckState.Error(failure))
        continuation.onError(failure)
      }
    }
  }

}
