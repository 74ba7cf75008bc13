package com.bralevo.unified.main.openedcategory.gametile

import android.view.View
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * A game tile of the lobby's lists: it shows one game and reports taps to its [callback].
 */
interface IGameItemView {
    var callback: ICallback?

    /** The view the game details screen's icon transition starts from. */
    val transitionView: View

    val viewRoot: View

    fun applyStyle(style: Style?)

    fun update(model: LobbyGameInfo, transitionName: String?)

    /** Binds the game; in edit mode the tile shows its selection checkbox, checked when [isSelected]. */
    fun update(model: LobbyGameInfo, isEditMode: Boolean, isSelected: Boolean)

    interface ICallback {
        fun onItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView)

        fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean)

        /** A tile's selection changed in edit mode. */
        fun selectClicked(view: IGameItemView, gameInfo: LobbyGameInfo, isSelected: Boolean) {}

        /** The remove button of a recently searched game was tapped. */
        fun onDeleteRecentlyClick(gameInfo: LobbyGameInfo) {}
    }

    /** The tile's icon size: width x height in tenths of the column, as the icon URLs name them. */
    enum class Type {
        TILE_10x10,
        TILE_15x10,
        TILE_15x20,
        TILE_30x10;

        /** Whether the section shows this type's tiles square. */
        var isEquilateral: Boolean = false
    }
}
