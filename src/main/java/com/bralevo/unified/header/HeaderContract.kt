package com.bralevo.unified.header

/** The screens that carry the lobby's header (title, login button, menu). */
interface HeaderContract {

    interface Navigator {
        fun showLogin()
    }

    interface Presenter {
        fun onCreate()
        fun onStart()
        fun onResume()
        fun onPause()
        fun onStop()
        fun onDestroy()

        /** The header's title area was tapped. */
        fun headerClicked()
        fun loginButtonClicked()
    }
}
