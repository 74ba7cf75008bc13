package com.bralevo.unified.main

import com.bralevo.middle.model.Category

/**
 * Told when a category badge is clicked.
 */
interface OnCategoryClickListener {
    fun onCategoryClicked(category: Category)
}
