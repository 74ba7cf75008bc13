package com.bralevo.middle.promotions

/**
 * A promotions banner's state saved across a rebuild of its screen: whether it scrolls by itself,
 * the page shown, and whether the player was logged in then.
 */
class DataContainer(
    val isScrollEnable: Boolean,
    val lastVisibleItem: Int,
    val isLogin: Boolean
)
