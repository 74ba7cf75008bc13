package com.bralevo.middle.model.config.lobby

import com.google.gson.annotations.SerializedName

/**
 * The content of the lobby's main screen.
 */
class LobbyContent {
    @SerializedName("boolean:fixed_categories_bar")
    private var fixedCategoriesBar: Boolean = false

    /** True when the main screen shows the categories as fixed tabs. */
    fun fixedCategoriesBar(): Boolean = fixedCategoriesBar
}
