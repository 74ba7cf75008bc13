package com.bralevo.unified.dialogs.scope

import androidx.fragment.app.FragmentManager
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert

/**
 * The licensee's notice for a part of the lobby (casino, sports), shown the first time the player
 * enters it in a session.
 */
object ScopeDialogFragment {

    private const val TAG = "ScopeDialogFragment"

    fun show(fragmentManager: FragmentManager, scope: FragmentScope) {
        Alert.builder()
            .title(I18N["LOBBY_LICENSE_DIALOG_TITLE"])
            .message(I18N["LOBBY_LICENSE_DIALOG_" + scope.name])
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .show(fragmentManager, TAG)
    }
}
