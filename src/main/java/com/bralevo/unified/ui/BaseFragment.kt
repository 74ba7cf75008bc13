package com.bralevo.unified.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.analytics.ScreenAnalyticsFragment

/**
 * The base of the lobby's screens: a [presenter] made by [createPresenter] once the fragment is
 * created, the host activity as its [navigator], and the [screenName] it is reported under when it
 * comes to the top.
 */
abstract class BaseFragment<P, N> : Fragment(), ScreenAnalyticsFragment {

    val middle: MiddleLayer
        get() = (requireActivity().application as LobbyApplication).middleLayer

    var presenter: P? = null

    @Suppress("UNCHECKED_CAST")
    val navigator: N
        get() = requireActivity() as N

    abstract val screenName: String

    /** True until the screen has been stopped once: it shows for the first time. */
    var isFirstShown = true
        private set

    abstract fun createPresenter(savedInstanceState: Bundle?): P

    fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    fun <T : View> requireViewById(id: Int): T = requireView().findViewById(id)
        ?: throw IllegalStateException("No view ${resources.getResourceEntryName(id)} in ${javaClass.simpleName}")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        isFirstShown = false
    }

    override fun onScreenOpened() {
        middle.statistics.onScreenOpened(screenName)
    }
}
