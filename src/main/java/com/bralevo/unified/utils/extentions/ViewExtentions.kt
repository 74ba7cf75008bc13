package com.bralevo.unified.utils.extentions

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.doOnLayout

/** What screen readers call the view ("button"...), in place of its class. */
fun View.applyRoleDescription(roleDescription: String?) = ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.roleDescription = roleDescription
    }
})

/** Runs action once the view has its size: now if it is laid out, else after its next layout. */
fun View.onMeasured(action: () -> Unit) = doOnLayout { action() }
