package com.bralevo.unified.dialogs

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.windowsession.BonusNotification
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener

/**
 * The window session's bonus offers: a bonus to accept or decline (request 3, 105 accepts, 106
 * declines), and the games a bonus is for (request 46). The host's onAlertButtonClicked handles both.
 */
class WindowSessionDialogs {

    fun showBonusDialog(fragmentManager: FragmentManager, bonusNotification: BonusNotification, tag: String) {
        Alert.builder()
            .requestId(3)
            .message(bonusNotification.message)
            .positiveButtonId(105)
            .positiveButton(I18N["LOBBY_POPUP_ACCEPT"])
            .negativeButtonId(106)
            .negativeButton(I18N["LOBBY_POPUP_DECLINE"])
            .extras(Bundle().apply {
                putParcelable(WindowSessionNotification.BUNDLE_KEY, bonusNotification.windowSessionNotification)
            })
            .show(fragmentManager, tag)
    }

    fun showBonusWithGamesDialog(
        fragmentManager: FragmentManager,
        gamesCode: List<String>,
        onItemClickListener: OnItemClickListener<LobbyGameInfo>,
        tag: String
    ) {
        Alert.builder()
            .requestId(46)
            .message(I18N["LOBBY_BONUS_GAMES_MESSAGE"])
            .setItemsList(gamesCode)
            .setOnItemListClickListener(onItemClickListener)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_OK"])
            .show(fragmentManager, tag)
    }
}
