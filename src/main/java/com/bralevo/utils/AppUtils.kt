package com.bralevo.utils

import android.content.Context
import com.bralevo.middle.BuildConfig

object AppUtils {

    /** The build's isGooglePlayBuildFromCI flag (a bool resource); false when the build has none. */
    fun isGooglePlayBuild(context: Context): Boolean {
        val resources = context.resources
        val id = resources.getIdentifier(BuildConfig.IS_GOOGLE_PLAY_BUILD_FROM_CI, "bool", context.packageName)
        return id != 0 && resources.getBoolean(id)
    }
}
