package com.bralevo.unified.game.quickswitch

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralevo.unified.commons.game.QuickGameSwitch

/**
 * The quick game switch over a game, for a player logged in or not. The game screen places it in
 * its container.
 */
class QuickGameSwitchView(context: Context, val isLoggedIn: Boolean) : FrameLayout(context), QuickGameSwitch {

    companion object {
        fun newInstance(context: Context, container: ViewGroup, isLoggedIn: Boolean) =
            QuickGameSwitchView(context, isLoggedIn).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
    }
}
