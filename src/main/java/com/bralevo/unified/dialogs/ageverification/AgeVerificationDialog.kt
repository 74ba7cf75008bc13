package com.bralevo.unified.dialogs.ageverification

import androidx.fragment.app.FragmentManager
import com.bralevo.middle.ums.message.data.AgeVerificationStatus
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Tells the player the state of their age verification, and waits until they close it; then the
 * login is asked for again through the given flow.
 */
object AgeVerificationDialog {

    private const val TAG = "AgeVerificationDialog"

    suspend fun show(fragmentManager: FragmentManager, status: AgeVerificationStatus, showLoginAfterLogoutSubject: MutableSharedFlow<Boolean>?) {
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                Alert.builder()
                    .message(I18N["LOBBY_AGE_VERIFICATION_STATUS_" + status.name])
                    .positiveButtonId(107)
                    .positiveButton(I18N["LOBBY_BUTTON_OK"])
                    .show(fragmentManager, TAG) { if (continuation.isActive) continuation.resume(Unit) }
            }
        }
        showLoginAfterLogoutSubject?.emit(true)
    }
}
