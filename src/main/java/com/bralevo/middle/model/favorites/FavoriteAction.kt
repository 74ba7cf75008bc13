package com.bralevo.middle.model.favorites

/**
 * A player's marking or unmarking of a game as favorite, kept until it is sent to the server.
 */
data class FavoriteAction(
    val gameId: String,
    val isFavorite: Boolean
)
