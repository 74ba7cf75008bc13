package com.bralevo.middle.model

import com.google.gson.annotations.SerializedName

/**
 * A game category of the game content config.
 */
data class Category(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = ""
)
