package com.bralevo.unified.mygames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.databinding.FragmentMyGamesBinding
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.tabs.AbstractTabsFragment
import com.google.android.material.tabs.TabLayout

/**
 * "My games": the tab of games ready to play and, when favourites are enabled, the tab of favourites. Only the tab
 * shown follows its games.
 */
class MyGamesFragment : AbstractTabsFragment<HeaderContract.Presenter, HeaderContract.Navigator>() {

    class Builder : HeaderFragment.Builder<MyGamesFragment>() {
        override fun createFragment() = MyGamesFragment()
    }

    private lateinit var binding: FragmentMyGamesBinding

    override val action = ActionType.OpenMyGames

    override val configType = STYLE_CONFIG_TYPE

    override val screenName = "my_games"

    override val tabLayout: TabLayout get() = binding.gameFragmentContainerTabLayout

    override val viewPager: ViewPager2 get() = binding.gameFragmentContainerViewPager

    override fun createPresenter(savedInstanceState: Bundle?): HeaderContract.Presenter = HeaderPresenter(this, navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMyGamesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val css = middle.lobbyRepository.commonStyles.requireConfigStyle(STYLE_CONFIG_TYPE)
        lifecycleScope.launchWhenStarted { setupViewPager(css, savedInstanceState) }
    }

    override suspend fun createSubFragments(pageConfig: Style): Map<String, Fragment> {
        val tabs = mutableListOf(MyGamesTabFragment.newInstance(false))
        if (middle.lobbyRepository.licenseeSettingsConfig.isFavoritesEnabled) tabs.add(MyGamesTabFragment.newInstance(true))
        return tabs.associateBy { it.title }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveSelectedTab(outState)
    }

    companion object {
        const val STYLE_CONFIG_TYPE = "screen_tabs:my_games_ready_and_favorite"

        fun newInstance(withBack: Boolean): MyGamesFragment = Builder().apply { if (withBack) withBack() }.build()
    }
}
