package com.bralevo.unified.dialogs.alert

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The dialog fragment an [Alert] draws into, seen as the alert reaches it.
 */
abstract class AbstractAlertDialogFragment : DialogFragment() {

    val fragmentActivity: FragmentActivity get() = requireActivity()

    val fragmentArguments: Bundle? get() = arguments

    val fragmentParent: Fragment? get() = parentFragment

    fun setFragmentCancelable(cancelable: Boolean) {
        isCancelable = cancelable
    }

    fun dismissFragmentAllowingStateLoss() = dismissAllowingStateLoss()
}
