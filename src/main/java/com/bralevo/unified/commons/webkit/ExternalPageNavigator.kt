package com.bralevo.unified.commons.webkit

/**
 * A host that shows web pages inside the app.
 */
interface ExternalPageNavigator {
    fun openUrl(pageParams: ExternalPageParams, noHeader: Boolean)
}
