package com.bralevo.middle.deeplink

/** Opens a deep link (such as "app://pages/promotions") from inside the app. */
interface DeepLinkNavigator {

    fun navigate(link: String)
}
