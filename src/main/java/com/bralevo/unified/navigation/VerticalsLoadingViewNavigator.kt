package com.bralevo.unified.navigation

/**
 * A host that covers a vertical (sports, casino) with its loading view while the vertical loads:
 * a vertical that has loaded prepares the view to hide, or hides it at once.
 */
interface VerticalsLoadingViewNavigator {

    var preparedToHideLoadingView: Boolean

    fun prepareToHideLoadingView()

    fun forceHideLoadingView()
}
