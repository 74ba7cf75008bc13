package com.bralevo.unified.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.databinding.FragmentAboutBinding
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter

/** Shows the app's version with its build number, its components' versions and its build date. */
class AboutFragment : HeaderFragment<HeaderPresenter<AboutFragment, AboutContract.Navigator>, AboutContract.Navigator>() {

    override val configType: String
        get() = "screen_about:about"

    override val screenName: String
        get() = "about"

    override fun createPresenter(savedInstanceState: Bundle?) =
        HeaderPresenter<AboutFragment, AboutContract.Navigator>(this, activity as? AboutContract.Navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentAboutBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_ABOUT_SCREEN_TITLE"))
        val binding = FragmentAboutBinding.bind(view)
        binding.loginLoadingView.visibility = View.GONE
        middle.settings.aboutInfo?.let { info ->
            binding.versionNumber.text = "${info.clientVersion} (${info.clientVersionBuildNumber})"
            binding.componentsVersion.text = info.dependencies.entries.joinToString("\n") { "${it.key}: ${it.value}" }
            binding.date.text = info.buildDate
        }
    }

    class Builder : HeaderFragment.Builder<AboutFragment>() {
        override fun createFragment() = AboutFragment()
    }

    companion object {
        fun newInstance(): AboutFragment = Builder().withBack().noSearch().build()
    }
}
