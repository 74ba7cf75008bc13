package com.bralevo.unified.main

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Run once before the main screen is first drawn: the enter transition it postponed starts, and the screen takes
 * its background.
 */
class MainScreenFragmentPreDrawAction(private val view: View, private val fragment: Fragment) : Runnable {
    override fun run() {
        (fragment as? MainScreenContract.View)?.applyScreenBackground(view)
        fragment.startPostponedEnterTransition()
    }
}
