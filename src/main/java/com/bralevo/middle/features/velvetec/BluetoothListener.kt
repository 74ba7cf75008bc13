/*
 * Turns the VelveTec client's Bluetooth callbacks into a failed check. Each callback publishes an
 * Error state on the helper's velveTecCheckState and then hands the same exception to the
 * continuation through onError.
 */
package com.bralevo.middle.features.velvetec

import com.velvetec.client.VelveTecClientBluetoothListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.corouatines.onError
import kotlin.coroutines.Continuation

internal class BluetoothListener(
  private val helper: VelveTecHelper,
  private val continuation: Continuation<Unit>
) : VelveTecClientBluetoothListener {
  override fun onBluetoothDisable(action: String?) {
    val exception = Exception(I18N.get("LOBBY_VELVETEC_ALERT_USER_BLUETOOTH_DISABLED"))
    helper.velveTecCheckState.tryEmit(VelveTecHelper.VelveTecCheckState.Error(exception))
    continuation.onError(exception)
  }

  /**
   * A missing permission reuses the Bluetooth-disabled text, so the user sees the same message as
   * in onBluetoothDisable.
   */
  override fun onBluetoothPermissionNotGranted(action: String?) {
    val exception = Exception(I18N.get("LOBBY_VELVETEC_ALERT_USER_BLUETOOTH_DISABLED"))
    helper.velveTecCheckState.tryEmit(VelveTecHelper.VelveTecCheckState.Error(exception))
    continuation.onError(exception)
  }

}
