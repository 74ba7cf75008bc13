package com.bralevo.unified.commons.game

import android.content.res.Configuration

interface IGameLoadingScreenView {
    fun show()
    /** Hides the screen; [immediately] skips the fade out. */
    fun hide(immediately: Boolean = false)
    fun isVisible(): Boolean
    fun setVisible(visible: Boolean)
    fun setIndeterminate(indeterminate: Boolean)
    fun setProgress(progress: Int)
    fun setProgressVisibility(visible: Boolean)
    fun setScaleFactor(scaleFactor: Float)
    fun onConfigurationChangedPublic(newConfig: Configuration)
    fun onPause()
    fun onResume()
}
