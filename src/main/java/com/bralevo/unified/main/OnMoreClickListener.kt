package com.bralevo.unified.main

import com.bralevo.middle.model.Category
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * Told when a section's "more" button is clicked, with the games the section holds.
 */
interface OnMoreClickListener {
    fun onMoreClicked(category: Category, games: List<LobbyGameInfo>)
}
