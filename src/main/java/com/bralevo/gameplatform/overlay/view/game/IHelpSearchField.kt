package com.bralevo.gameplatform.overlay.view.game

import android.webkit.WebView

/** Finds text in a game page; it hears the page's matches as its find listener. */
interface IHelpSearchField : WebView.FindListener {
    val canHide: Boolean
    fun show()
    fun hide()
    fun setHelpSearchEventListener(listener: HelpSearchEventListener?)
}
