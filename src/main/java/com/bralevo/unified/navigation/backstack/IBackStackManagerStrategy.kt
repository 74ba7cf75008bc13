/*
 * Contract for back-stack strategies: a minimal entry count plus state hooks that default to doing
 * nothing.
 */
package com.bralevo.unified.navigation.backstack

import android.os.Bundle

interface IBackStackManagerStrategy {

    val minimalBackStackEntryCount: Int

    fun clearBackStack(outState: Bundle?) {}

    fun restoreState(savedState: Bundle) {}

    fun saveState(outState: Bundle) {}

}
