package com.bralevo.gameplatform.overlay.view.game

interface HelpSearchEventListener {
    fun findText(text: String)
    fun findNext()
    fun findPrevious()
    fun clearMatches()
}
