package com.bralevo.unified.sportswrapper.kambi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.R
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.sportswrapper.BaseSportsWrapperFragment
import com.bralevo.unified.sportswrapper.SportsReady
import com.bralevo.unified.sportswrapper.SportsWrapperContract
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The sportsbook in its wrapper page. A sub-page asked for from outside (a deep link) is opened
 * while the screen is shown, and then forgotten.
 */
class KambiSportsWrapperFragment : BaseSportsWrapperFragment() {

    companion object {
        /** The sub-page to open next; empty when none is asked for. */
        val subPage = MutableStateFlow("")

        fun create(): KambiSportsWrapperFragment = Builder().withMenu().noSearch().build()
    }

    class Builder : HeaderFragment.Builder<KambiSportsWrapperFragment>() {
        override fun createFragment() = KambiSportsWrapperFragment()
    }

    private var subPageJob: Job? = null

    override fun createPresenter(savedInstanceState: Bundle?): SportsWrapperContract.Presenter =
        KambiSportsWrapperPresenter(middle, this, navigator, lifecycleScope)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_kambi_sports_wrapper, container, false)

    override fun onResume() {
        super.onResume()
        val presenter = presenter as KambiSportsWrapperPresenter
        subPageJob = lifecycleScope.launch {
            subPage.collect(OnResumeFilterCollector(OnResumeMapCollector(FlowCollector { url ->
                loadUrl(url as String)
                subPage.onNext("")
            }, presenter)))
        }
    }

    override fun onPause() {
        super.onPause()
        subPageJob?.cancelSafely()
    }

    /** The page shows once the player's state reached it and the sportsbook said it is ready. */
    override fun isSportsReady(sportsReady: SportsReady): Boolean =
        sportsReady.userStatusUpdated && sportsReady.sportsbookReady
}
