package com.bralevo.unified.moreapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.model.AppInfo
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.main.moreapps.AppItemView
import com.bralevo.unified.main.moreapps.OtherAppsSection
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.recycler.InvisibleItemLayouter
import com.bralevo.unified.recycler.SectionableRecyclerAdapter

/**
 * The licensee's other apps, one row each; a tap opens the app.
 */
class MoreAppsFragment : HeaderFragment<HeaderContract.Presenter, HeaderContract.Navigator>(), AppItemView.OnItemClickListener {

    class Builder : HeaderFragment.Builder<MoreAppsFragment>() {
        override fun createFragment() = MoreAppsFragment()
    }

    override val screenName = "more_apps"

    override val configType = "screen_more_apps:more_apps"

    override val action = ActionType.OpenMoreApps

    override fun createPresenter(savedInstanceState: Bundle?): HeaderContract.Presenter = HeaderPresenter(this, navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_more_apps, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_MORE_APPS_SCREEN_TITLE"))
        val adapter = SectionableRecyclerAdapter(InvisibleItemLayouter(), null)
        adapter.addSection(OtherAppsSection(requireContext(), middle.moreAppsModel, this, middle.lobbyRepository.styles[STYLE]))
        view.findViewById<RecyclerView>(R.id.apps_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    override fun onItemClick(item: AppInfo, downloadItem: DownloadItem?) {
        (activity as? GlobalNavigator)?.openExternalApp(item.packageName)
    }

    override fun onProgressClick(item: DownloadItem) {
    }

    companion object {
        private const val STYLE = "other_apps:other_apps_"

        fun newInstance(): MoreAppsFragment = Builder().withBack().build()
    }
}
