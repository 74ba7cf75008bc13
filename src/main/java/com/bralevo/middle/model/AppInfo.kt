package com.bralevo.middle.model

import com.google.gson.annotations.SerializedName

/**
 * One of the licensee's other apps, as the "more apps" section lists it: its name, icon and package.
 */
class AppInfo {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("icon_url")
    var iconUrl: String? = null

    @SerializedName("package_name")
    var packageName: String = ""
}
