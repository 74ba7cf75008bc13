package com.bralevo.unified.login.weblogin

/** How the login page's load failure shows: over the whole screen, or as a popup. */
enum class RetryStyle {
    FullScreen,
    Popup
}
