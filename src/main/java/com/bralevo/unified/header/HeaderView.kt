package com.bralevo.unified.header

/**
 * The lobby header's common types.
 */
interface HeaderView {

    /** The order of the logged-out header's login and register buttons (style "buttons_type"). */
    enum class ButtonsType(val id: String) {
        LOGIN_JOIN("login_join"),
        JOIN_LOGIN("join_login");

        companion object {
            /** An absent or unknown type is login first. */
            fun fromString(id: String?): ButtonsType = values().firstOrNull { it.id.equals(id, ignoreCase = true) } ?: LOGIN_JOIN
        }
    }
}
