package com.bralevo.unified.game.download

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.bralevo.game.GameLayer
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert

/**
 * The alert for a failed game download. A download stopped because only Wi-Fi is allowed may go
 * on over the current network: its button [BUTTON_ID_CONTINUE_DOWNLOAD] comes back with the game
 * under [GAME_INFO] in the extras. Any other failure is only told.
 */
object GameDownloadErrorHelper {
    /** The request CommonDialogs.showGameDownloadErrorDialog shows the alert under. */
    const val REQUEST_ID = 113
    const val BUTTON_ID_CONTINUE_DOWNLOAD = 107
    const val GAME_INFO = "game_info"

    fun createDialogFragment(requestId: Int, throwable: Throwable): DialogFragment {
        val builder = Alert.builder()
            .requestId(requestId)
            .message(throwable.message)
        if (throwable is GameLayer.OnlyWifiException) {
            builder.positiveButton(I18N["LOBBY_POPUP_CONTINUE"])
                .positiveButtonId(BUTTON_ID_CONTINUE_DOWNLOAD)
                .negativeButton(I18N["LOBBY_POPUP_CANCEL"])
                .extras(Bundle().apply { putParcelable(GAME_INFO, throwable.gameInfo) })
        } else {
            builder.positiveButton(I18N["LOBBY_POPUP_OK"])
        }
        return builder.build()
    }
}
