package com.bralevo.middle.userservice

/** Unfinished games the server reported; isForce asks to resume them before anything else. */
class BrokenGames(override val games: List<String>, val isForce: Boolean = false) : BrokenGamesInfo(games)
