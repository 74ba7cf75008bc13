package com.bralevo.unified.common

import com.bralevo.unified.commons.webkit.ExternalPageNavigator

/** The pages a screen inside the lobby's host asks it to open: web pages, the browser, the deposit. */
interface IMenuActionHandler : ExternalPageNavigator {

    fun openUrlInBrowser(url: String)

    fun showDeposit()
}
