package com.bralevo.stubs.store

/**
 * Stand-in for the app store's in-app update service: it offers no update unless a test sets
 * [availableVersionCode].
 */
object AppStore {

    /** The version code the store offers, or null for none. */
    var availableVersionCode: Long? = null
}
