package com.bralevo.unified.main.promotion

import android.content.Context
import android.view.ViewGroup
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.view.bannerview.BannerView
import com.bralevo.unified.view.bannerview.BannerViewListener

/**
 * The carousel of promotion banners of the banner style [styleId]; it loads its promotions once shown.
 */
class BannerSection(
    context: Context?,
    private val styleId: String,
    private val middleLayer: IMiddleLayer,
    private val parentPadding: Int,
    private val analytics: Analytics,
    private val listener: BannerViewListener
) : SingleRowSection<BannerSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(
        BannerView.newInstance(
            parent, parentPadding, middleLayer, middleLayer.lobbyRepository.styles[styleId] ?: Style(), styleId, analytics
        ).also { it.listener = listener }
    )

    class ViewHolder(val bannerView: BannerView) : BaseViewHolder(bannerView) {
        override fun bind(position: Int) {
            bannerView.startUpdate()
        }
    }
}
