package com.bralevo.unified.header

import androidx.activity.OnBackPressedCallback
import com.bralevo.unified.commons.NavigableFragment

/**
 * A header screen with its own back navigation (a web page's history): the callback it makes takes
 * the system's back presses while enabled, and is made again each time the screen comes back on top,
 * so it comes before the callbacks of the screens added since.
 */
abstract class NavigableHeaderFragment<P : HeaderContract.Presenter, N> : HeaderFragment<P, N>(), NavigableFragment {

    var onBackPressedCallback: OnBackPressedCallback? = null

    abstract fun onBackNavigationCallback(): OnBackPressedCallback

    override fun onStart() {
        super.onStart()
        if (onBackPressedCallback == null) onBackPressedCallback = onBackNavigationCallback()
    }

    override fun onDestroyView() {
        onBackPressedCallback?.remove()
        onBackPressedCallback = null
        super.onDestroyView()
    }

    override fun onScreenOnTop() {
        onBackPressedCallback?.remove()
        onBackPressedCallback = onBackNavigationCallback()
    }
}
