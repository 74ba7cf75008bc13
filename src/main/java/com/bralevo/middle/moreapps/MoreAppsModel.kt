package com.bralevo.middle.moreapps

/** The licensee's other apps. */
interface MoreAppsModel
