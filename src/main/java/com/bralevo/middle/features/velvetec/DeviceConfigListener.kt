/*
 * Ends the pending VelveTec check when the client reports disabled location services. It emits an
 * Error state with the localized geolocation message and then passes that exception to the
 * continuation through onError.
 */
package com.bralevo.middle.features.velvetec

import com.velvetec.client.VelveTecClientDeviceConfigListener
import com.velvetec.client.IVelveTecClient
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.corouatines.onError
import kotlin.coroutines.Continuation

internal class DeviceConfigListener(
  private val helper: VelveTecHelper,
  private val continuation: Continuation<Unit>
) : VelveTecClientDeviceConfigListener {
  override fun onLocationServicesDisabled(serviceTypes: MutableSet<IVelveTecClient.LocationServiceType>?): Boolean {
    val exception = Exception(I18N.get("LOBBY_VELVETEC_ALERT_USER_FORBID_GEOLOCATION"))
    helper.velveTecCheckState.tryEmit(VelveTecHelper.VelveTecCheckState.Error(exception))
    continuation.onError(exception)
    // The result is true for any serviceTypes value, including null or an empty set.
    return true
  }

}
