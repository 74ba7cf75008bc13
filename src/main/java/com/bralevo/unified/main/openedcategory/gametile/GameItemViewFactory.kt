package com.bralevo.unified.main.openedcategory.gametile

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bralevo.unified.R
import com.bralevo.unified.view.BaseGameItemView

/**
 * Makes the game tiles of one [GameTileType].
 */
class GameItemViewFactory(private val layoutId: Int) {

    fun create(parent: ViewGroup): BaseGameItemView =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false) as BaseGameItemView

    class Provider private constructor() {

        fun getFactory(type: GameTileType): GameItemViewFactory = when (type) {
            GameTileType.DEFAULT -> GameItemViewFactory(R.layout.view_game_item_default_new)
        }

        companion object {
            val instance = Provider()
        }
    }
}
