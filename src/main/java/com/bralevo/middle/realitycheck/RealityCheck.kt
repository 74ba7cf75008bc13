package com.bralevo.middle.realitycheck

import androidx.fragment.app.FragmentActivity

/**
 * Reminds the player, at the regulation's interval, how long they have played.
 */
interface RealityCheck {

    fun activate(activity: FragmentActivity)

    fun deactivate()

    fun realityCheckDialogButtonClicked(dialogId: String, buttonId: String)
}
