package com.bralevo.unified.commons.fragmentscope

/**
 * The part of the lobby a screen belongs to.
 */
enum class FragmentScope {
    NOT_SPECIFIED,
    CASINO,
    SPORTS
}
