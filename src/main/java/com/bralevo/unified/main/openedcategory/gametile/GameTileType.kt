package com.bralevo.unified.main.openedcategory.gametile

/** The look of a section's game tiles, with the icon size its tiles show unless told otherwise. */
enum class GameTileType(val defaultIconType: IGameItemView.Type) {
    DEFAULT(IGameItemView.Type.TILE_10x10)
}
