package com.bralevo.unified.view.bannerview

import android.view.View
import android.view.ViewGroup
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.view.cycledviewpager.PageAdapter

/** The banner carousel's pages: one banner view per promotion of the list it is given. */
class BannersViewAdapter(
    private val banners: List<PromotionItem>,
    private val listener: BannerViewListener,
    private val bannerType: BannerViewType,
    private val style: Style,
    private val middleLayer: IMiddleLayer
) : PageAdapter {

    override val count: Int
        get() = banners.size

    override fun getView(position: Int, container: ViewGroup): View =
        BannerItemView.newInstance(container.context, container, bannerType, style, middleLayer).apply {
            bannerClickListener = listener
            update(banners[position])
        }
}
