package com.bralevo.middle.features.toastermessage

import androidx.fragment.app.FragmentManager

/**
 * Keeps which dialogs are on screen, by fragment manager and tag: a dialog reports itself when it
 * is attached and again when it is detached.
 */
object DialogsBehaviorUtil {
    private val shownDialogs = mutableMapOf<FragmentManager, MutableSet<String>>()

    fun setDialogStatus(isShown: Boolean, fragmentManager: FragmentManager, tag: String) {
        if (isShown) {
            shownDialogs.getOrPut(fragmentManager) { mutableSetOf() } += tag
        } else {
            shownDialogs[fragmentManager]?.let { tags ->
                tags -= tag
                if (tags.isEmpty()) shownDialogs -= fragmentManager
            }
        }
    }
}
