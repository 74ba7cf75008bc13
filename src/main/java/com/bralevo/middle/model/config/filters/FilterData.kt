package com.bralevo.middle.model.config.filters

/**
 * A games filter of the game content config; nothing in the app reads its fields yet.
 */
class FilterData
