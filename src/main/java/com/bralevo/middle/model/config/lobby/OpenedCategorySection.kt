package com.bralevo.middle.model.config.lobby

import com.google.gson.annotations.SerializedName

/**
 * A section that shows the games of one category ("category_grid").
 */
class OpenedCategorySection : Section() {
    @SerializedName("string:category_id")
    var categoryId: String = ""
}
