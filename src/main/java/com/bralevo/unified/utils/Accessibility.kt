package com.bralevo.unified.utils

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat

/** What screen readers say of the view's state (selected, 40 %...); null says nothing. */
fun View.updateStateDescription(description: CharSequence?) = ViewCompat.setStateDescription(this, description)

/** Screen readers no longer offer to click the view. */
fun View.removeAccessibilityActionClick() = ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.removeAction(AccessibilityActionCompat.ACTION_CLICK)
        info.isClickable = false
    }
})
