/*
 * Shows and clears the stored errorMessage in lastActivity; calling it while errorMessage is null
 * throws.
 */
package com.bralevo.middle.features.velvetec

internal suspend fun VelveTecHelper.showPendingErrorMessage() {
    val message = errorMessage!!.toString()
    errorMessage = null
    this@showPendingErrorMessage.showLocationProgressDialog(
        message,
        lastActivity
    )
}
