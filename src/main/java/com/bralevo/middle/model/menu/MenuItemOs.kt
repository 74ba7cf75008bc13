package com.bralevo.middle.model.menu

import com.google.gson.annotations.SerializedName

/**
 * The platform a menu item is meant for.
 */
enum class MenuItemOs {
    @SerializedName("all")
    ALL,
    @SerializedName("android")
    ANDROID,
    @SerializedName("ios")
    IOS,
}
