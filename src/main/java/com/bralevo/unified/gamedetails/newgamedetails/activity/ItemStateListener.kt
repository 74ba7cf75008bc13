package com.bralevo.unified.gamedetails.newgamedetails.activity

/** What the game details pager hears from its cards: shown, hidden, folding, and taps on a neighbour. */
interface ItemStateListener {
    fun onViewAttachedToWindow(holder: NewGameDetailsAdapter.GameViewHolder)
    fun onViewDetachedFromWindow(holder: NewGameDetailsAdapter.GameViewHolder)
    fun onItemStateChange(itemState: ItemState)
    /** A card other than the current one was tapped: the pager scrolls to it. */
    fun onGoToItem(position: Int)
    /** The current card's fold, from 0 (collapsed) to 1 (expanded). */
    fun onTransitionChange(progress: Float)
}
