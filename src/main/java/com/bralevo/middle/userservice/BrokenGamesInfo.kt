package com.bralevo.middle.userservice

/** The games the player left unfinished, as found at login. */
open class BrokenGamesInfo(open val games: List<String> = emptyList())
