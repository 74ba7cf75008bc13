package com.bralevo.unified.main.withtabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.main.MainScreenFragment
import com.bralevo.unified.tabs.AbstractTabsFragment
import com.google.android.material.tabs.TabLayout

/**
 * The main screen when the categories bar is fixed: the lobby's sections in the first tab (the main screen without
 * a header of its own), then a tab of games a category.
 */
class MainScreenWithTabsFragment : AbstractTabsFragment<HeaderContract.Presenter, HeaderContract.Navigator>() {

    class Builder : HeaderFragment.Builder<MainScreenWithTabsFragment>() {
        override fun createFragment() = MainScreenWithTabsFragment()
    }

    override val action = ActionType.Home

    override val configType = STYLE_CONFIG_TYPE

    override val screenName = "casino"

    override val tabLayout: TabLayout by lazy { requireViewById<TabLayout>(R.id.tab_layout) }

    override val viewPager: ViewPager2 by lazy { requireViewById<ViewPager2>(R.id.view_pager) }

    override fun createPresenter(savedInstanceState: Bundle?): HeaderContract.Presenter = HeaderPresenter(this, navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_promotions_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val css = middle.lobbyRepository.commonStyles.getConfigStyle(STYLE_CONFIG_TYPE) ?: Style()
        lifecycleScope.launchWhenStarted { setupViewPager(css, savedInstanceState) }
    }

    override suspend fun createSubFragments(pageConfig: Style): Map<String, Fragment> =
        mapOf<String, Fragment>(I18N.get(LOBBY_TAB_TITLE) to MainScreenFragment.newInstance()) +
            middle.gamesRepository.getCategories().associate { it.name to CategoryGamesFragment.newInstance(it.id) }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveSelectedTab(outState)
    }

    companion object {
        const val STYLE_CONFIG_TYPE = "screen_tabs:main_with_categories"
        private const val LOBBY_TAB_TITLE = "LOBBY_CASINO_TAB_TITLE"

        fun newInstance(): MainScreenWithTabsFragment = Builder().build()
    }
}
