package com.bralevo.middle.language

/** A language by its ISO code, as the config and the platform name it ("en", "zh-cn"). */
data class Language(val isoCode: String)
