package com.bralevo.unified.commons.game

import android.content.res.Configuration

interface IGameLoadingScreenView {
    fun show()
    fun hide()
    fun isVisible(): Boolean
    fun setVisible(visible: Boolean)
    fun setIndeterminate(indeterminate: Boolean)
    fun setProgressVisibility(visible: Boolean)
    fun setScaleFactor(scaleFactor: Float)
    fun onConfigurationChangedPublic(newConfig: Configuration)
    fun onPause()
    fun onResume()
}
