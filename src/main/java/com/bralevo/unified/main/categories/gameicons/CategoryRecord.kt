package com.bralevo.unified.main.categories.gameicons

import com.bralevo.middle.model.Category
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * A category as a tile shows it: with the icon of its first game, when it has one.
 */
class CategoryRecord(val category: Category, val game: LobbyGameInfo?)
