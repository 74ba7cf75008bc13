package com.bralevo.unified.game.loadingscreen.ngm

import android.content.Context
import android.view.ViewGroup
import com.bralevo.unified.R

/**
 * The loading screen of the Skywind provider's games: its own background, with no licensee
 * styling and no watermark.
 */
class SkywindLoadingScreenView(context: Context) : WhiteLabelLoadingScreenView(context) {

    companion object {
        fun newInstance(context: Context, container: ViewGroup) = SkywindLoadingScreenView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            applyStyle(null, false)
            content.setBackgroundResource(R.drawable.skywind_loading_background)
        }
    }
}
