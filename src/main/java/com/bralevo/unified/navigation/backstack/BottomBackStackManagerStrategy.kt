/*
 * Gives each bottom-navigation item its own named `FragmentManager` back stack and swaps them with
 * `saveBackStack` and `restoreBackStack`. `savedBackStackList` records the names that are saved
 * but not shown. `switchNavigationBackStack` is the entry point: it resolves the name to show,
 * switches, records the hidden name if it was actually saved, and then drops the shown name from
 * the list. `saveState` and `restoreState` carry the list across recreation under
 * `SAVED_BACK_STACK`. `removeUnwantedFragments` trims fragments stacked above the main screen or
 * the Kambi wrapper.
 */
package com.bralevo.unified.navigation.backstack

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.login.BaseLoginFragment
import com.bralevo.unified.sportswrapper.kambi.KambiSportsWrapperFragment
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.extentions.getFilteredFragments
import com.bralevo.unified.utils.extentions.isKambiSportsWrapperInBackStack
import com.bralevo.unified.utils.extentions.isMainScreenInBackStack

open class BottomBackStackManagerStrategy(
    protected open val supportFragmentManager: FragmentManager
) : IBackStackManagerStrategy {

    companion object {
        const val SAVED_BACK_STACK = "Saved back stack"
    }

    /**
     * `add` does not check for an existing entry, so a name can appear more than once.
     */
    protected val savedBackStackList = ArrayList<String>()

    override val minimalBackStackEntryCount: Int = 1

    /**
     * Discards every saved stack from the fragment manager, then writes the now-empty list to
     * `outState` so a later restore cannot bring the names back.
     */
    override fun clearBackStack(outState: Bundle?) {
        savedBackStackList.forEach {
            supportFragmentManager.clearBackStack(it)
        }
        savedBackStackList.clear()
        outState?.let { saveState(it) }
    }

    override fun restoreState(savedState: Bundle) {
        savedState.getStringArrayList(SAVED_BACK_STACK)?.let {
            savedBackStackList.addAll(it)
        }
    }

    override fun saveState(outState: Bundle) {
        outState.putStringArrayList(SAVED_BACK_STACK, savedBackStackList)
    }

    open fun findSavedBackStack(backStackToFind: String?): String {
        // With no match the requested name itself is returned, and null becomes "". Subclasses
        // override this to allow looser matching.
        return savedBackStackList.find { it == backStackToFind } ?: backStackToFind ?: ""
    }

    open fun switchBackStack(backStackToHide: String, backStackToShow: String): Boolean {
        var wasSavedBackStackInCache = false
        // Retained fragments are cleared first because `FragmentManager.saveBackStack` rejects
        // stacks that contain retained fragments.
        supportFragmentManager.getFilteredFragments().forEach { it.retainInstance = false }

        // The hidden stack is saved only if the hook allows it and at least
        // `minimalBackStackEntryCount` entries exist; otherwise false is returned and the caller
        // does not record it.
        if (doesNotContainBackStackPendingTransaction(backStackToShow) && supportFragmentManager.backStackEntryCount >= minimalBackStackEntryCount
        ) {
            Logger.d("Save backstack for $backStackToHide")
            supportFragmentManager.saveBackStack(backStackToHide)
            wasSavedBackStackInCache = true
        }
        Logger.d("Restore backstack for $backStackToShow")
        supportFragmentManager.restoreBackStack(backStackToShow)

        return wasSavedBackStackInCache
    }

    open fun doesNotContainBackStackPendingTransaction(backStackToShow: String?) = true

    /**
     * Example: old "casino", new "sports" not saved. `backStackToShow` is "sports`; if "casino" is
     * saved the list becomes [casino], and `remove("sports")` returns false. It returns true only
     * when the shown stack was one previously saved.
     */
    fun switchNavigationBackStack(oldBackStackMenuId: String?, newBackStackMenu: String?): Boolean {
        val oldMenuId = oldBackStackMenuId ?: ""
        val backStackToShow = findSavedBackStack(newBackStackMenu)

        if (switchBackStack(oldMenuId, backStackToShow)) {
            savedBackStackList.add(oldMenuId)
        }
        // the shown back stack is no longer kept as saved
        return savedBackStackList.remove(backStackToShow)
    }

    open fun findCurrentBottomTabFragmentTag() = supportFragmentManager.getFilteredFragments().firstOrNull()?.tag

    /**
     * Search for the fragments, which already are in StackBackList, and remove them if needed
     */
    fun removeUnwantedFragments() {

        if (supportFragmentManager.isMainScreenInBackStack()) {
            // Walks a snapshot from the top and pops one entry per fragment until the game details
            // fragment is reached or the count falls to the minimum; `return` ends the whole
            // method.
            supportFragmentManager.getFilteredFragments().reversed().forEach {
                if (it.tag == "GAME_DETAILS_FRAGMENT_TAG") {
                    return
                } else if (supportFragmentManager.backStackEntryCount == minimalBackStackEntryCount) {
                    return
                } else {
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        } else if (supportFragmentManager.isKambiSportsWrapperInBackStack()) {
            supportFragmentManager.getFilteredFragments().reversed().forEach {
                if (it is KambiSportsWrapperFragment) {
                    return
                } else if (supportFragmentManager.backStackEntryCount == minimalBackStackEntryCount) {
                    return
                } else {
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        } else if (supportFragmentManager.getFilteredFragments().lastOrNull() is BaseLoginFragment<*, *>) {
            supportFragmentManager.popBackStackImmediate()
        }
    }
}
