package com.bralevo.unified.commons.accessibility

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * While a [FullAccessibilityFragment] shows, the views of the fragments under it in the same
 * manager take the importance for accessibility it gives; once it is gone, they are read again.
 */
class FragmentAccessibilityDelegate : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: android.os.Bundle?) {
        if (f is FullAccessibilityFragment) {
            fm.fragments.takeWhile { it !== f }.forEach {
                it.view?.importantForAccessibility = f.getInvisibleViewAccessibility()
            }
        }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        if (f is FullAccessibilityFragment) {
            fm.fragments.filter { it !== f }.forEach {
                it.view?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }
        }
    }
}
