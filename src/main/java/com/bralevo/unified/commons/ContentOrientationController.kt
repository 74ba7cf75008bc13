package com.bralevo.unified.commons

import android.content.pm.ActivityInfo

/** A screen whose orientation a web page may fix while it shows (the MitID sign-in). */
interface ContentOrientationController {

    enum class OrientationType(val activityOrientation: Int) {
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        companion object {
            /** The type named (any case); an unknown or missing name leaves the orientation free. */
            fun from(name: String?): OrientationType =
                values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: UNSPECIFIED
        }
    }

    fun setContentOrientation(orientationType: OrientationType)
}
