package com.bralevo.unified.game.gameswheel

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel

/**
 * The wheel of the games open at once, on the right or the left edge of the game screen, for a
 * player logged in or not. The game screen places it in its container.
 */
class MultipleGamesWheelView(context: Context, val isLoggedIn: Boolean) : FrameLayout(context), MultipleGamesWheel {

    companion object {
        fun newInstance(context: Context, container: ViewGroup, isLoggedIn: Boolean, alignRight: Boolean) =
            MultipleGamesWheelView(context, isLoggedIn).apply {
                layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    if (alignRight) Gravity.END else Gravity.START
                )
            }
    }
}
