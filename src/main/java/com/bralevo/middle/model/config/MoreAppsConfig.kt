package com.bralevo.middle.model.config

import com.bralevo.middle.model.AppInfo
import com.google.gson.annotations.SerializedName

/**
 * The licensee's other apps that the "more apps" section offers.
 */
class MoreAppsConfig {
    @SerializedName("apps")
    var apps: List<AppInfo> = emptyList()
}
