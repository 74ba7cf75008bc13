package com.bralevo.middle.frontend.multidomain

/**
 * The domain in use: rewrites URLs to it.
 */
interface MultiDomain {

    fun processUrl(url: String): String
}
