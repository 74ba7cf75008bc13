package com.bralevo.unified.main.moreapps

import android.content.Context
import android.view.ViewGroup
import com.bralevo.middle.model.AppInfo
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.moreapps.MoreAppsModel
import com.bralevo.unified.R
import com.bralevo.unified.recycler.ArraySection
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The licensee's other apps, one row each.
 */
class OtherAppsSection(
    context: Context?,
    moreAppsModel: MoreAppsModel,
    private val listener: AppItemView.OnItemClickListener,
    private val style: Style?
) : ArraySection<AppInfo, OtherAppsSection.ViewHolder>(context, moreAppsModel.apps) {

    override fun createViewHolder(parent: ViewGroup) =
        ViewHolder(inflater.inflate(R.layout.view_app_item, parent, false) as AppItemView)

    inner class ViewHolder(private val appItemView: AppItemView) : BaseViewHolder(appItemView) {
        init {
            appItemView.applyBasicStyle(style)
        }

        override fun bind(position: Int) {
            appItemView.update(items[position], listener)
        }
    }
}
