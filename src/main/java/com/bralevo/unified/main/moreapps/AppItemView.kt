package com.bralevo.unified.main.moreapps

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.model.AppInfo
import com.bralevo.unified.R
import com.bralevo.unified.utils.GlideImageProvider

/**
 * One of the licensee's other apps: its icon and name; a tap asks for the app.
 */
class AppItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(item: AppInfo, downloadItem: DownloadItem?)

        fun onProgressClick(item: DownloadItem)
    }

    fun update(item: AppInfo, listener: OnItemClickListener) {
        findViewById<TextView>(R.id.app_name).text = item.name
        val icon = findViewById<ImageView>(R.id.app_icon)
        item.iconUrl?.let { GlideImageProvider.ImageLoaderBuilder.forView(icon).path(it).build() } ?: icon.setImageDrawable(null)
        setOnClickListener { listener.onItemClick(item, null) }
    }
}
