package com.bralevo.unified.externalpage

/**
 * The screen that hosts an external page and closes it when the page's own back button asks to.
 */
interface ExternalPageContainer {
    fun onCloseScreen()
}
