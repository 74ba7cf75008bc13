/*
 * Lists log levels from most to least important and gives each an integer Android priority, where
 * a larger number marks a more important level.
 */
package ua.pp.ihorzak.alog

enum class ALogLevel {
    // Order from most important to least important
    WTF {
        override fun getAndroidPriority(): Int = ANDROID_WTF_PRIORITY
    },
    ERROR {
        override fun getAndroidPriority(): Int = ANDROID_ERROR_PRIORITY
    },
    WARNING {
        override fun getAndroidPriority(): Int = ANDROID_WARNING_PRIORITY
    },
    INFO {
        override fun getAndroidPriority(): Int = ANDROID_INFO_PRIORITY
    },
    DEBUG {
        override fun getAndroidPriority(): Int = ANDROID_DEBUG_PRIORITY
    },
    VERBOSE {
        override fun getAndroidPriority(): Int = ANDROID_VERBOSE_PRIORITY
    };

    abstract fun getAndroidPriority(): Int
}

/**
 * The values fall by one from WTF to VERBOSE, so priority equals 7 minus the level's ordinal: WTF
 * gives 7 - 0 = 7, and VERBOSE gives 7 - 5 = 2.
 */
private const val ANDROID_WTF_PRIORITY = 7
private const val ANDROID_ERROR_PRIORITY = 6
private const val ANDROID_WARNING_PRIORITY = 5
private const val ANDROID_INFO_PRIORITY = 4
private const val ANDROID_DEBUG_PRIORITY = 3
private const val ANDROID_VERBOSE_PRIORITY = 2
