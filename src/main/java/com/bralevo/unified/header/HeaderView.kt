package com.bralevo.unified.header

import android.view.ViewGroup

/**
 * The lobby header's bar: a title or the lobby's name, and the buttons its modes show (back, menu,
 * search, the user's login and account controls). A screen adds and removes modes; the bar tells its
 * [listener] what was tapped.
 */
interface HeaderView {

    var title: String?

    var listener: Listener?

    /** Where the screen puts the user's login, deposit and account controls (mode [MODE_USER_STATE]). */
    val userStateContainer: ViewGroup

    fun addMode(mode: Int)

    fun removeMode(mode: Int)

    /** Shows [title] in place of the lobby's name. */
    fun setTitleWithMode(title: String?)

    fun setSearchShown(shown: Boolean)

    /** While a page must not be left, the menu and search buttons don't react. */
    fun lockHeaderMenuAndSearch()

    fun unlockHeaderMenuAndSearch()

    /** Reads the title out to a screen reader. */
    fun talkBackTitle()

    interface Listener {
        fun onBackClicked()
        fun onMenuClicked()
        fun onSearchClicked()
        fun onTitleClicked()
    }

    /** The order of the logged-out header's login and register buttons (style "buttons_type"). */
    enum class ButtonsType(val id: String) {
        LOGIN_JOIN("login_join"),
        JOIN_LOGIN("join_login");

        companion object {
            /** An absent or unknown type is login first. */
            fun fromString(id: String?): ButtonsType = values().firstOrNull { it.id.equals(id, ignoreCase = true) } ?: LOGIN_JOIN
        }
    }

    companion object {
        const val MODE_BACK = 1
        const val MODE_MENU = 2
        const val MODE_LOGO = 4
        const val MODE_TITLE = 8
        const val MODE_SEARCH = 16
        const val MODE_USER_STATE = 32
    }
}
