package com.bralevo.unified.commons.model

/**
 * The game content config's entry for one integration type; nothing in the app reads its fields yet.
 */
class GameIntegrationInterface
