package com.bralevo.gameplatform.overlay.view.game

interface IHelpSearchField {
    val canHide: Boolean
    fun show()
    fun hide()
    fun setHelpSearchEventListener(listener: HelpSearchEventListener?)
}
