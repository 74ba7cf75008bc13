package com.bralevo.middle.lobby.model.promotions

/**
 * A promotion of the lobby's banners and promotions screen. Its members are those of the screens
 * that show it, still to be written.
 */
interface PromotionItem
