package com.bralevo.unified.commons.utils

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Keeps the fragments attached under the fragment managers it is registered with, in the order they
 * were attached, so they can be found by type or by manager later.
 */
class SupportFragmentManagerHelper : FragmentManager.FragmentLifecycleCallbacks() {

    private val fragments = mutableListOf<Fragment>()

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        fragments.add(f)
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        fragments.remove(f)
    }

    fun <T> getAllFragmentsByType(type: Class<T>): List<T> = fragments.filterIsInstance(type)

    fun getAllFragmentsByManager(fragmentManager: FragmentManager): List<Fragment> =
        fragments.filter { it.isAdded && it.parentFragmentManager === fragmentManager }
}
