package com.bralevo.middle.model.config.lobby

/**
 * A section that shows the game categories.
 */
class CategoriesSection : Section()
