package com.bralevo.unified.common

/** A screen whose back button a page can lock, while it must not be left. */
interface LockBackButtonInterface {
    fun lockBackButton(isLocked: Boolean)
}
