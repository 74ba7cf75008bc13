package com.bralevo.unified.dialogs.dropdown

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import com.bralevo.middle.IMiddleLayer
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.view.BaseGameItemView

/**
 * A game tile's menu: the game's details, and adding it to or removing it from the favourites.
 * The tile stays activated while the menu is open.
 */
@Suppress("DEPRECATION")
class DropDownDialog : DialogFragment() {

    /** The tile the menu belongs to, its game, and where the choices go. */
    class GameInfoWrapper(val view: BaseGameItemView, val gameInfo: LobbyGameInfo, val callback: IGameItemView.ICallback)

    private var wrapper: GameInfoWrapper? = null
    private var isFavorite = false

    fun setGameInfoWrapper(wrapper: GameInfoWrapper) {
        this.wrapper = wrapper
    }

    fun showDialog(middleLayer: IMiddleLayer, fragmentManager: FragmentManager) {
        isFavorite = wrapper?.let { middleLayer.gameLayer.isFavorite(it.gameInfo) } ?: false
        show(fragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val wrapper = wrapper ?: return super.onCreateDialog(savedInstanceState).also { dismiss() }
        val items = arrayOf(
            I18N["LOBBY_GAME_MENU_GAME_INFO"],
            I18N[if (isFavorite) "LOBBY_GAME_MENU_REMOVE_FAVORITE" else "LOBBY_GAME_MENU_ADD_FAVORITE"]
        )
        return AlertDialog.Builder(activity)
            .setTitle(wrapper.gameInfo.name)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> wrapper.callback.onItemClicked(wrapper.gameInfo, wrapper.view)
                    else -> wrapper.callback.onFavouritesToggle(wrapper.gameInfo, !isFavorite)
                }
            }
            .create()
    }

    override fun onDestroyView() {
        wrapper?.view?.isActivated = false
        super.onDestroyView()
    }

    private companion object {
        const val TAG = "DropDownDialog"
    }
}
