package com.bralevo.unified.dialogs.nickname

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert

/**
 * Tells the player about their nickname: that they need one, or that the one they chose was refused.
 */
object NicknameMessageDialog {

    private const val TAG = "NicknameMessageDialog"

    fun show(activity: FragmentActivity, withError: Boolean) = show(activity.supportFragmentManager, withError)

    fun show(fragmentManager: FragmentManager, withError: Boolean) {
        Alert.builder()
            .message(I18N[if (withError) "LOBBY_NICKNAME_ERROR_MESSAGE" else "LOBBY_NICKNAME_MESSAGE"])
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .show(fragmentManager, TAG)
    }
}
