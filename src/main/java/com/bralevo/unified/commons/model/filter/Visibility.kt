package com.bralevo.unified.commons.model.filter

import com.google.gson.annotations.SerializedName

/**
 * The user state in which an entity is shown.
 */
enum class Visibility {
    @SerializedName("all")
    ALL,

    @SerializedName("logged_in")
    LOGGED_IN,

    @SerializedName("logged_out")
    LOGGED_OUT
}
