package com.bralevo.unified.dialogs.brokengame

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.multiple.MultipleGamesPlatform

/**
 * Offers the player the games they left in the middle of a round (request 51): 107 resumes the
 * first of them, whose code goes in the extras as "brokenGameKey"; 108 puts it off, or, when the
 * server forces it, closes the game.
 */
object BrokenGameDialog {

    private const val TAG = "BrokenGameDialog"

    fun show(
        fragmentManager: FragmentManager,
        games: List<String>,
        isForce: Boolean,
        switchingFromFunToReal: Boolean = false,
        callback: (() -> Unit)?
    ) {
        if (games.isEmpty() || fragmentManager.findFragmentByTag(TAG) != null) return
        val names = games.joinToString(", ") { MultipleGamesPlatform.lobby.getLobbyGameInfo(it)?.name ?: it }
        Alert.builder()
            .requestId(51)
            .message(I18N["LOBBY_BROKEN_GAME_MESSAGE"].replace("{0}", names))
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BROKEN_GAME_RESUME"])
            .negativeButtonId(108)
            .negativeButton(I18N[if (isForce) "LOBBY_POPUP_CLOSE" else "LOBBY_BUTTON_LATER"])
            .extras(Bundle().apply {
                putString("brokenGameKey", games.first())
                putBoolean("switchingFromFunToReal", switchingFromFunToReal)
            })
            .show(fragmentManager, TAG, callback)
    }
}
