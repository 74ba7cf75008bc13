package com.bralevo.middle.bingolobby

/** One of the bingo lobby's tabs: a game type, and whether it is the one shown. */
data class BingoTabModel(
    val type: String,
    val isSelected: Boolean
)
