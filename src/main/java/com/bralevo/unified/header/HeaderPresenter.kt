package com.bralevo.unified.header

/**
 * The base of the header screens' presenters: the [view] it drives and the [navigator] it moves on
 * with; a screen may have no navigator. The lifecycle calls do nothing unless a screen needs them.
 */
open class HeaderPresenter<V, N>(val view: V, var navigator: N?) : HeaderContract.Presenter {

    override fun onCreate() {}

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {}

    override fun headerClicked() {
        (view as? HeaderFragment<*, *>)?.scrollContentUp()
    }

    /** Opens the login through a navigator that can show it. */
    override fun loginButtonClicked() {
        (navigator as? HeaderContract.Navigator)?.showLogin()
    }
}
