package com.bralevo.middle.model.config.lobby

/**
 * A rule that filters the game list by a category.
 */
class CategoryContentRule : ContentRule()
