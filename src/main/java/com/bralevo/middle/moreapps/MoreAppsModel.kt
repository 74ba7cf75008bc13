package com.bralevo.middle.moreapps

import com.bralevo.middle.model.AppInfo

/** The licensee's other apps. */
interface MoreAppsModel {
    val apps: List<AppInfo>
}
