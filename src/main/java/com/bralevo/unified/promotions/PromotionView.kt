/*
 * A LinearLayout row that shows one promotion and tracks a download for it when needed. It is
 * inflated from a layout, caches its child views in onFinishInflate, and then update binds a
 * PromotionItem to it. Binding applies style entries looked up by string key, loads the image,
 * sets localized texts and, for an OpenApp promotion whose app is not installed, attaches a
 * download listener. Download events are posted to the view's handler and checked again against
 * the current downloadItem before the progress bar changes. Clicks on the icon and on the
 * more-info button go to PromotionsCallback, and update must run only after inflation because it
 * dereferences the cached views.
 */
package com.bralevo.unified.promotions

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.middle.downloadmanager.DownloadService
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.ext.dpToPixels
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyGameIconBackgroundColor
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setViewBackground
import com.bralevo.unified.view.ProgressViewWithAnimation

/**
 * Both constructors take an AttributeSet, so the view is created by layout inflation, as
 * newInstance does, rather than in code.
 */
class PromotionView : LinearLayout {
    /**
     * The promotion from the latest update call; until then it is null and both click listeners do
     * nothing.
     */
    private var pageInfo: PromotionItem? = null

    private var callback: PromotionsCallback? = null

    /**
     * The download this row follows. Every update resets it to null and sets it only for an
     * OpenApp promotion whose app is not installed, so events for an earlier binding's item fail
     * the equality checks.
     */
    internal var downloadItem: DownloadItem? = null

    private var progressView: ProgressViewWithAnimation? = null

    private var icon: ImageView? = null
    private var iconBackground: ImageView? = null
    private var nameText: TextView? = null
    private var detailedDescription: TextView? = null
    private var morInfoText: TextView? = null
    private var detailedDescriptionDivider: View? = null
    private var moreInfoDivider: View? = null
    private var detailedDescriptionArea: View? = null
    private var nextArrow: ImageView? = null
    private var pinImage: ImageView? = null
    private var moreInfoBtn: View? = null
    private var iconContainer: View? = null

    /**
     * Built at construction with the looper of the constructing thread; update clears its queue so
     * posts made for an earlier binding never run.
     */
    internal var handler = Handler()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The listener is registered with the shared DownloadManager and is told about every download,
     * so each callback first filters by equality with downloadItem.
     */
    private val downloadServiceListener = object : DownloadService.DownloadServiceListener {
        override fun stateChanged(item: DownloadItem) {
            Logger.d(item.id + " state changed to: " + item.state)

            if (item == downloadItem) {
                // The check is repeated inside the post because update may rebind the row between
                // posting and running, which replaces downloadItem.
                handler.post { if (item == downloadItem) onDownloadStateChanged(item.state) }
            }
        }

        override fun onProgress(item: DownloadItem) {
            Logger.v(item.id + " progress changed")

            if (item == downloadItem) {
                handler.post { if (item == downloadItem) progressView!!.setProgress(item.progressPercentage) }
            }
        }

        override fun onFailed(item: DownloadItem, ex: Exception?) {
            Logger.e(item.id + " onFailed: " + ex)
            if (item == downloadItem) {
                handler.post { if (item == downloadItem) onDownloadStateChanged(item.state) }
            }
        }
    }

    fun setCallback(callback: PromotionsCallback) {
        this.callback = callback
    }

    /**
     * Maps a download state to progress-bar visibility. It needs a non-null downloadItem because
     * it reads the progress before looking at the state; for example, Paused at 40 percent shows
     * the bar filled to 40.
     */
    fun onDownloadStateChanged(pState: DownloadItem.State) {
        val progress = downloadItem!!.progressPercentage

        Logger.d("Download state changed: " + pState)

        when (pState) {
            // A queued item with Wi-Fi available shows as paused with its stored progress; without
            // Wi-Fi the bar is hidden.
            DownloadItem.State.InQueue -> //"Waiting for wi-fi"
                if (AndroidUtils.hasWiFiConnection(context)) {
                    switchToPaused()
                    this.progressView!!.setProgress(progress)
                } else {
                    switchToDefault()
                }
            DownloadItem.State.Downloading -> {
                switchToDownloading()
                this.progressView!!.setProgress(progress)
            }
            DownloadItem.State.Paused -> {
                switchToPaused()
                this.progressView!!.setProgress(progress)
            }

            // A finished download reports the banner as clicked and hides the bar. From update
            // this branch is not reached, because update checks for Downloaded first and calls
            // switchToDownloaded instead.
            DownloadItem.State.Downloaded -> {
                pageInfo?.let {
                    callback?.onBannerClicked(it)
                }
                switchToDefault()
            }
            else -> switchToDefault()
        }
    }

    /**
     * Only update registers the listener, so a row reattached without a new update call gets no
     * more download events.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DownloadManager.get().removeListener(downloadServiceListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Every other method dereferences these with !!, so the inflated layout must contain each
        // of these ids.
        this.progressView = findViewById<ProgressViewWithAnimation>(R.id.view_game_progress)
        this.iconContainer = findViewById<View>(R.id.icon_container)
        this.icon = findViewById<ImageView>(R.id.view_promotion_icon)
        this.iconBackground = findViewById<ImageView>(R.id.placeholder_background)
        icon!!.setOnClickListener(clickListener)
        this.nameText = findViewById<TextView>(R.id.promotion_name)
        this.detailedDescription = findViewById<TextView>(R.id.promotion_detailed_description)
        this.morInfoText = findViewById<TextView>(R.id.more_info_text)
        this.detailedDescriptionDivider = findViewById<View>(R.id.detailed_description_divider)
        this.moreInfoDivider = findViewById<View>(R.id.more_info_divider)
        this.detailedDescriptionArea = findViewById<View>(R.id.detailed_description_area)
        this.moreInfoBtn = findViewById<View>(R.id.more_info_btn)
        moreInfoBtn!!.setOnClickListener(onMoreClickListener)

        nextArrow = findViewById<View>(R.id.arrow_next) as ImageView
        pinImage = findViewById<View>(R.id.pin_icon) as ImageView
    }

    /**
     * Measures once to learn the icon width including its padding, derives a height as width
     * divided by ICON_RATIO, writes it into layout params, then measures again so the new heights
     * apply. For example, an icon 270 px wide gives a height of 80 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val imageWidth = icon!!.measuredWidth + ViewCompat.getPaddingStart(icon!!) + ViewCompat.getPaddingEnd(icon!!)
        val height = (imageWidth / PromotionView.ICON_RATIO).toInt()
        val contentStyle = this.pageInfo?.style

        // With image borders in landscape, the container and the placeholder fill the parent's
        // height and only the icon gets the ratio height; in every other case the container gets
        // it.
        if (contentStyle != null && contentStyle.hasImageBorders()!!) {
            if (AndroidUtils.isLandscape(context)) {
                iconContainer!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                iconBackground!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                icon!!.layoutParams.height = height
            } else {
                iconContainer!!.layoutParams.height = height
            }
        } else {
            iconContainer!!.layoutParams.height = height
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * These four only toggle the progress bar: Default and Downloaded both hide it, while
     * Downloading and Paused both show it.
     */
    fun switchToDefault() {
        progressView!!.visibility = View.GONE
    }

    fun switchToDownloaded() {
        progressView!!.visibility = View.GONE
    }

    fun switchToDownloading() {
        progressView!!.visibility = View.VISIBLE
    }

    fun switchToPaused() {
        progressView!!.visibility = View.VISIBLE
    }

    var clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            pageInfo?.let {
                callback?.onBannerClicked(it)
            }
        }
    }

    /**
     * Rebinds the row in a fixed order: styles, placeholder, borders, image load, texts, then
     * download state. The download step clears the old listener and pending posts before deciding
     * whether to register again.
     */
    fun update(promo: PromotionItem) {
        this.pageInfo = promo
        val contentStyle = promo.style
        val containerStyle = contentStyle?.getContentStyle(PROMOTION_CONTAINER)
        this.applyBasicStyle(containerStyle)
        this.nameText?.applyStyle(contentStyle?.getContentStyle(PROMOTION_NAME_ID))
        this.detailedDescription?.applyStyle(contentStyle?.getContentStyle(PROMOTION_DESCRIPTION_ID))
        this.morInfoText?.applyStyle(contentStyle?.getContentStyle(MORE_INFO_ID))
        this.nextArrow?.applyStyle(contentStyle?.getContentStyle(NEXT_ARROW_ID))
        this.pinImage?.applyStyle(contentStyle?.getContentStyle(PIN_PROMO_IMAGE))
        this.pinImage?.visibility = if (promo.isPinned) View.VISIBLE else View.GONE

        val progressGameDownload = contentStyle?.getContentStyle("loading_bar:progress_game_item_download")
        if (progressGameDownload != null) {
            // The progress bar's corner radius from the style is replaced with a dimension
            // resource before the style is applied.
            progressGameDownload.cornerRadius = resources.getDimensionPixelOffset(R.dimen.promotion_screen_view_icon_conner_radius)
            progressView!!.applyStyle(progressGameDownload)
        }

        // One separator style colors both dividers; when it is absent, the dividers keep whatever
        // background they had.
        val descriptionDividerStyle = contentStyle?.getContentStyle("separator:separator_")
        if (descriptionDividerStyle != null) {
            val descriptionDividerColor = descriptionDividerStyle.backgroundColor
            detailedDescriptionDivider!!.setViewBackground(descriptionDividerColor)
            moreInfoDivider!!.setViewBackground(descriptionDividerColor)
        }

        // The cast throws if the application context is not a LobbyApplication.
        val lobbyApp = context.applicationContext as LobbyApplication
        val middleLayer = lobbyApp.middleLayer

        AndroidUtils.setPlaceholder(iconBackground!!, middleLayer.repository.configs.layoutInfo.placeholderImage)
        iconBackground!!.applyGameIconBackgroundColor(null, middleLayer.repository.configs.layoutInfo.placeholderBgColor, ImageHandlerContainer.instance?.defColor)

        // Border styling zeroes the container's top and start margins plus the bottom margin in
        // landscape or the end margin in portrait. It pads the icon and the placeholder equally,
        // and requestLayout makes onMeasure recompute the heights.
        if (contentStyle?.hasImageBorders() == true) {
            val params = this.iconContainer!!.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            params.marginStart = 0

            if (AndroidUtils.isLandscape(context)) {
                params.bottomMargin = 0
            } else {
                params.marginEnd = 0
            }

            val padding = resources.getDimensionPixelSize(R.dimen.promotion_screen_item_image_border)
            icon!!.setPadding(padding, padding, padding, padding)
            iconBackground!!.setPadding(padding, padding, padding, padding)
            requestLayout()
        }

        // The corner radius comes from the container style, converted from dp to pixels. A
        // successful load hides the placeholder background, and both listener methods return
        // false, so Glide still handles the resource or the failure itself.
        icon?.let { promotionViewIcon ->
            GlideImageProvider.ImageLoaderBuilder.forView(promotionViewIcon)
                    .path(Uri.parse(ImageHandlerContainer.instance?.resolveImageUrlNoDpi(promo.image)))
                    .apply { containerStyle?.cornerRadius?.let { radius = context.dpToPixels(it.toInt()) } }
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            iconBackground?.visibility = View.GONE
                            return false
                        }

                    })
                    .build()
        }

        // Moves the icon last in its parent's drawing order, so it draws above the placeholder.
        icon!!.bringToFront()

        nameText!!.text = I18N.get(promo.name)

        var description = I18N.get(promo.description)
        // A missing or blank translation hides the whole description area. Otherwise the area shows
        // again (a recycled row may have hidden it) and the text also becomes the icon's
        // accessibility description.
        if (description == null || description.isBlank()) {
            detailedDescriptionArea?.visibility = View.GONE
            icon!!.contentDescription = null
        } else {
            detailedDescriptionArea?.visibility = View.VISIBLE
            detailedDescription!!.text = description
            icon!!.contentDescription = description
        }

        morInfoText!!.text = I18N.get("LOBBY_PROMOTIONS_SCREEN_MORE_INFO")

        val moreInfoStyle = contentStyle?.getContentStyle(MORE_INFO_ID)
        // The more-info button shows only when the style defines an entry for MORE_INFO_ID.
        moreInfoBtn!!.visibility = if (moreInfoStyle == null) View.GONE else View.VISIBLE

        // The old listener and queued posts are removed first, so a recycled row cannot show
        // progress from its previous promotion.
        DownloadManager.get().removeListener(downloadServiceListener)
        handler.removeCallbacksAndMessages(null)
        this.downloadItem = null
        if (promo.action == ActionType.OpenApp) {
            // For OpenApp, both actionData and its appPackageName are asserted non-null.
            if (AndroidUtils.isInstalled(context, promo.actionData!!.appPackageName!!)) {
                switchToDownloaded()
            } else {
                this.downloadItem = Utils.getDownloadItemForPromotions(context, promo)

                if (this.downloadItem!!.state != DownloadItem.State.Downloaded) {
                    DownloadManager.get().addListener(downloadServiceListener)

                    // Sets the initial bar state from the item's current state without waiting for
                    // the first download event.
                    onDownloadStateChanged(downloadItem!!.state)
                } else {
                    switchToDownloaded()
                }
            }
        } else {
            switchToDefault()
        }
        invalidate()
    }

    /**
     * With a null or empty more-info URL this acts like a banner click; otherwise the URL is
     * passed to onMoreInfoClicked.
     */
    var onMoreClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        pageInfo?.run {
            if (actionData?.moreInfoUrl.isNullOrEmpty()) {
                callback?.onBannerClicked(this)
            } else {
                callback?.onMoreInfoClicked(this.actionData!!.moreInfoUrl!!)
            }
        }
    }

    companion object {
        /**
         * Keys looked up in the promotion's style to find each child's content style.
         */
        const val PROMOTION_CONTAINER = "view:promotion_container"
        const val PROMOTION_NAME_ID = "label:promotion_name"
        const val PROMOTION_DESCRIPTION_ID = "label:promotion_description"
        const val MORE_INFO_ID = "label:more_info"
        const val NEXT_ARROW_ID = "imageview:next_arrow"
        const val PIN_PROMO_IMAGE = "imageview:pinned_promotion"
        const val DESCRIPTION_DIVIDER_ID = "description_divider"
        /**
         * Width-to-height ratio of the icon area used by onMeasure: 3.375 units wide for each unit
         * of height.
         */
        const val ICON_RATIO = 3.375f

        /**
         * Inflates with attachToRoot false, so the caller must add the view to its parent, and the
         * cast requires the layout's root to be a PromotionView.
         */
        fun newInstance(context: Context, parent: ViewGroup): PromotionView {
            return LayoutInflater.from(context).inflate(R.layout.view_promotion_item, parent, false) as PromotionView
        }
    }
}
