package com.bralevo.middle.features.fragmentscope

import com.bralevo.unified.commons.fragmentscope.FragmentScope

/** The lobby parts (scopes) the player has entered this session, and the last one. */
object FragmentScopeHelper {

    private val registeredScopes = HashSet<FragmentScope>()
    private var lastScope: FragmentScope? = null

    /** Makes scope the last one; true when it was not entered before this session. */
    @Synchronized
    fun registerScope(scope: FragmentScope): Boolean {
        lastScope = scope
        return registeredScopes.add(scope)
    }

    @Synchronized
    fun getLastScope(): FragmentScope? = lastScope

    @Synchronized
    fun clear() {
        registeredScopes.clear()
        lastScope = null
    }
}
