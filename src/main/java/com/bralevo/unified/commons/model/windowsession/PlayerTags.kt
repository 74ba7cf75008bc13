/*
 * Shared string constants: three brace-wrapped placeholder tags, plus a deposit-threshold key and
 * its required value.
 */
package com.bralevo.unified.commons.model.windowsession

object PlayerTags {
    const val TAG_SERVER_TIME = "{server_time}"
    const val TAG_DEVICE_OS = "{device_os}"
    const val TAG_APSFLYER_UID = "{apsflyer_uid}"
    const val DEPOSIT_THRESHOLD_CONFIRMATION = "depositThresholdConfirmation"
    const val VALUE_DEPOSIT_ACKNOWLEDGMENT_REQUIRED = "required"
}
