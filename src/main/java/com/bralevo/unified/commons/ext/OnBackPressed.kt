package com.bralevo.unified.commons.ext

import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment

/**
 * Hands back presses to onBackPressed while the callback is enabled and this fragment is
 * started; the callback is dropped when the fragment is destroyed.
 */
fun Fragment.addOnBackPressedCallback(enabled: Boolean = true, onBackPressed: () -> Unit): OnBackPressedCallback =
    requireActivity().onBackPressedDispatcher.addCallback(this, enabled) { onBackPressed() }

fun ComponentDialog.addOnBackPressedCallback(enabled: Boolean = true, onBackPressed: () -> Unit): OnBackPressedCallback =
    onBackPressedDispatcher.addCallback(this, enabled) { onBackPressed() }

/** While the callback returned is enabled, back presses do nothing. */
fun ComponentActivity.blockBackPress(enabled: Boolean): OnBackPressedCallback =
    onBackPressedDispatcher.addCallback(this, enabled) {}

/** Back as the user's back press does it, through the enabled callbacks first. */
fun ComponentActivity.onDispatcherBackPressed() = onBackPressedDispatcher.onBackPressed()
