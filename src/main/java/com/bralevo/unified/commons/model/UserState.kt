package com.bralevo.unified.commons.model

/**
 * A snapshot of the player's state for the screens: login, names and the balances as shown, each
 * list or map keyed by balance scope where it varies by scope.
 */
class UserState(
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = false,
    val userName: String = "",
    val userId: String = "",
    val buttonBalances: Map<String, String> = emptyMap(),
    val popUpHeaderBalances: Map<String, String> = emptyMap(),
    val splitBalances: List<Balance> = emptyList()
) {
    /** The total shown in the balance popup's header for [scope]; empty when there is none. */
    fun getFormattedPopUpBalance(scope: String): String = popUpHeaderBalances[scope] ?: ""
}
