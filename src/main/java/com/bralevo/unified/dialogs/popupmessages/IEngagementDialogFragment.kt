package com.bralevo.unified.dialogs.popupmessages

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The dialog fragment an [EngagementDialogDelegate] draws a server message into.
 */
abstract class IEngagementDialogFragment : DialogFragment() {

    val fragmentActivity: FragmentActivity get() = requireActivity()

    fun dismissFragmentAllowingStateLoss() = dismissAllowingStateLoss()
}
