package com.bralevo.unified.gamedetails.newgamedetails.activity

/** A game details card's state: folded, unfolded, or on its way to either. */
enum class ItemState {
    Collapsed,
    Expanded,
    StartCollapse,
    StartExpand
}
