/*
 * Defines the view, navigator and presenter contracts for a screen built around a web view. The
 * View shows progress, loads urls in the web view or a custom tab and runs JavaScript. The
 * Navigator adds url-scheme handling to shared menu, main-screen and loading navigation roles. The
 * Presenter extends the header presenter with page start, finish and timeout, download and
 * url-override callbacks.
 */
package com.bralevo.unified.sportswrapper

import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.common.GoToMainNavigator
import com.bralevo.unified.common.ICommonNavigator
import com.bralevo.unified.common.IMenuActionHandler
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.navigation.VerticalsLoadingViewNavigator
import com.bralevo.unified.ui.IView

class SportsWrapperContract {

    interface View : IView {

        fun showProgress()
        fun hideProgress()

        fun initWebView()
        fun resetWebView()
        fun refreshPage()
        fun isSportsReady(sportsReady: SportsReady): Boolean
        fun isWebViewWithUrl(): Boolean
        val currentUrl: String
        fun loadUrl(url: String)
        fun executeJs(js: String)
        fun scrollContentUp()

        suspend fun runVelveTecFlow()

        fun loadUrlInCustomTab(url: String)
    }

    interface Navigator: IMenuActionHandler, ICommonNavigator, VerticalsLoadingViewNavigator, GoToMainNavigator {
        fun handleWebViewScheme(url: String)
    }

  interface Presenter : HeaderContract.Presenter {
     fun refresh()
     fun onPageFinished()
     fun onPageStarted(url: String)
     fun onPageTimeout()
     /**
      * Has an empty default body, so presenters that do not react to menu actions need not
      * override it.
      */
     fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle) {}
     fun onDownloadStarted(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long)
     fun shouldOverrideUrlLoading(url: String): Boolean
  }  
}
