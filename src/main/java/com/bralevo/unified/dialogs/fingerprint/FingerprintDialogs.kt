package com.bralevo.unified.dialogs.fingerprint

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.dialogs.fingerprint.login.web.WebFingerprintLoginDialog
import com.bralevo.unified.login.BaseLoginContract

/**
 * The login by fingerprint alone, before any login screen: the unlocked password logs the stored
 * user in, then [AfterLoginAction] runs; anything else falls back to the login screen, or closes
 * it when the caller asked so.
 */
object FingerprintDialogs {
    private const val TAG = "fingerprintLoginDialog"

    fun showCommonLoginDialog(afterLoginAction: AfterLoginAction, closeLoginAfterCancel: Boolean, fragmentManager: FragmentManager) {
        CommonLoginDialog.newInstance(afterLoginAction, closeLoginAfterCancel).show(fragmentManager, TAG)
    }

    fun hideFingerprintDialog(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(TAG) as? CommonLoginDialog)?.dismissAllowingStateLoss()
    }

    /** The fingerprint dialog of the login screen's host; the host shows the login form when it fails. */
    class CommonLoginDialog : WebFingerprintLoginDialog() {

        private val navigator: BaseLoginContract.Navigator?
            get() = activity as? BaseLoginContract.Navigator

        override val listener: Listener
            get() = object : Listener {
                /** The login form, shown first, follows the login's progress, errors and end. */
                override fun onFingerprintSuccess(result: String) {
                    navigator?.onFingerprintError()
                    middle.userService.lastAfterLoginAction = pendingAction
                    middle.userService.login(middle.settings.fingerprintUserString, result, emptyMap())
                }

                override fun onCancelFingerprintClicked() = cancelled()
                override fun onFingerprintCancel() = cancelled()
                override fun onShowStandardLoginClicked() { navigator?.onFingerprintError() }
                override fun onFingerprintBlocked() { navigator?.onFingerprintError() }
                override fun onFingerprintUnexpectedResult() { navigator?.onFingerprintError() }
            }

        private fun cancelled() {
            if (requireArguments().getBoolean(CLOSE_AFTER_CANCEL)) navigator?.closeCurrentScreen()
            else navigator?.onFingerprintError()
        }

        companion object {
            private const val CLOSE_AFTER_CANCEL = "closeLoginAfterCancel"

            /** What the login is for; kept for the process, as an action can't be an argument. */
            private var pendingAction: AfterLoginAction? = null

            fun newInstance(afterLoginAction: AfterLoginAction, closeLoginAfterCancel: Boolean) = CommonLoginDialog().apply {
                pendingAction = afterLoginAction
                arguments = Bundle().apply { putBoolean(CLOSE_AFTER_CANCEL, closeLoginAfterCancel) }
            }
        }
    }
}
