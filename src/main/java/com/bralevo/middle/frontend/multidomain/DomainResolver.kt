package com.bralevo.middle.frontend.multidomain

/**
 * Picks the domain to use from candidates, in their order.
 */
interface DomainResolver {

    /** The first of [domains] that answers; null when none does. */
    suspend fun getAvailableDomain(domains: List<String>): String?
}
