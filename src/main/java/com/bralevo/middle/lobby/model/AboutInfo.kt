package com.bralevo.middle.lobby.model

/**
 * What the about screen shows of this build.
 */
data class AboutInfo(
    val clientVersion: String?,
    val clientVersionBuildNumber: Int,
    var assetsVersion: String,
    val buildDate: String,
    val dependencies: Map<String, String>
)
