/*
 * Wraps the fragment's forceScrollUpIfNeeded call as a no-argument function object.
 */
package com.bralevo.unified.main

class ForceScrollUpAction(private val fragment: MainScreenFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.forceScrollUpIfNeeded()
    }
}
