package com.bralevo.unified.commons.accessibility

/**
 * A screen that covers the ones below it: while it is shown, the views under it take this
 * importance for accessibility (a View.IMPORTANT_FOR_ACCESSIBILITY_* value).
 */
interface FullAccessibilityFragment {
    fun getInvisibleViewAccessibility(): Int
}
