/*
 * Sets the hooks a tile style uses to restyle each part of a game tile. Each method gets one view
 * to adjust, except getIconSize, which picks the icon URI from game info and login state.
 */
package com.bralevo.unified.gamemanagement.manual.tiles

import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bralevo.unified.commons.model.LobbyGameInfo

interface GameTile {

    fun gameTitle(title: TextView)

    fun gameInfoContainer(gameInfoContainer: ViewGroup)

    fun favouriteIcon(favouriteIcon: ViewGroup)

    fun selectCheckbox(selectCheckbox: ImageView)

    fun gameTileContainer(container: ViewGroup)

    fun gameTileImage(gameTileImage: ImageView)

    fun getIconSize(gameInfo: LobbyGameInfo?, loginState: Boolean): Uri?

    fun placeholder(placeholder: ImageView)

}
