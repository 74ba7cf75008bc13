/*
 * Shows one promotion banner and, for app promotions, the download progress of the promoted app.
 * newInstance inflates a layout chosen by view type and injects the style and middle layer, which
 * update needs. update binds the promotion, loads its image with Glide over a placeholder and
 * applies styles. For OpenApp promotions it registers a DownloadManager listener whose callbacks
 * are filtered to the current download item and posted to uiScope. onDetachedFromWindow removes
 * that listener, so re-attaching without calling update again leaves the view without download
 * updates.
 */
package com.bralevo.unified.view.bannerview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.middle.downloadmanager.DownloadService
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.applyGameIconBackgroundColor
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.view.ProgressViewWithAnimation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RelativeLayout(context, attrs), View.OnClickListener, GlideImageProvider.RecyclableView {

    /**
     * Assigned only in update, so a click before the first update throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bannerInfo: PromotionItem
    private lateinit var progressView: ProgressViewWithAnimation
    private lateinit var clickableArea: View
    private lateinit var image: ImageView
    private lateinit var promotionName: TextView
    private lateinit var actionBtn: AppCompatButton
    /**
     * Nullable, so when a layout has no background_label view the color step in update is skipped
     * through the safe call.
     */
    private var backgroundLabel: TextView? = null
    private lateinit var background: ImageView
    private lateinit var separator: View
    private lateinit var moreInfo: TextView
    lateinit var style: Style

    /**
     * Assigned only in update's OpenApp branch when the app is not installed, which happens before
     * the listener is registered, so listener callbacks only compare against an assigned value.
     */
    private lateinit var downloadItem: DownloadItem
    lateinit var middleLayer: IMiddleLayer
    /**
     * Listener callbacks run their UI work in this scope rather than in the calling context.
     */
    private val uiScope = getNewUiScope()

    lateinit var bannerClickListener: BannerViewListener

    companion object {
        const val PROMOTION_NAME = "promotion_name"
        const val MORE_INFO = "label:more_info"
        const val JOIN_NOW = "button:join_now"

        /**
         * Promotion3 and Promotion4 get their own layouts and every other type gets the default
         * one. The cast needs the layout's root to be a BannerItemView, and attachToRoot is false,
         * so the caller adds the view itself.
         */
        fun newInstance(context: Context, parent: ViewGroup, viewType: BannerViewType, style: Style, middleLayer: IMiddleLayer): BannerItemView {
            val layout = when (viewType) {
                BannerViewType.Promotion3 -> R.layout.view_banner_item_3
                BannerViewType.Promotion4 -> R.layout.view_banner_item_with_popup
                else -> R.layout.view_banner_item
            }
            val view = LayoutInflater.from(context).inflate(layout, parent, false) as BannerItemView
            view.style = style
            view.middleLayer = middleLayer
            return view
        }
    }

    private var downloadServiceListener = object : DownloadService.DownloadServiceListener {
        override fun onProgress(item: DownloadItem) {
            // The manager reports every download, so only events for this banner's item are
            // handled.
            if (item == downloadItem) {
                // The percentage is read before launching, so the posted update shows the value
                // from the time of the callback.
                val percentage = item.progressPercentage
                uiScope.launch {
                    progressView.setProgress(percentage)
                }
            }
        }

        override fun stateChanged(item: DownloadItem) {
            if (item == downloadItem) {
                uiScope.launch {
                    onDownloadStateChanged(item.state)
                }
            }
        }

        // A failure is handled like a state change: the exception is ignored and the item's
        // current state picks the display.
        override fun onFailed(item: DownloadItem, e: Exception?) {
            if (item == downloadItem) {
                uiScope.launch {
                    onDownloadStateChanged(item.state)
                }
            }
        }
    }

    /**
     * Both the action button and the clickable area are wired here in onFinishInflate, so either
     * one selects the banner.
     */
    override fun onClick(view: View) {
        bannerClickListener.bannerSelected(bannerInfo)
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        progressView = findViewById(R.id.view_game_progress)
        image = findViewById(R.id.promotion_image)
        actionBtn = findViewById<View>(R.id.action_button) as AppCompatButton
        // This is the default label, and update replaces it whenever the promotion has its own
        // button text.
        actionBtn.text = I18N["LOBBY_PROMOTION_ACTION_BUTTON_TEXT_JOIN_NOW"]
        actionBtn.setOnClickListener(this)
        background = findViewById(R.id.placeholder_background)
        clickableArea = findViewById(R.id.clickable_area)
        clickableArea.setOnClickListener(this)
        promotionName = findViewById(R.id.promotion_name)
        backgroundLabel = findViewById(R.id.background_label)
        moreInfo = findViewById(R.id.more_info)
        separator = findViewById(R.id.separator)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DownloadManager.get().removeListener(downloadServiceListener)
    }

    /**
     * Maps a download state to the visibility of the progress view. For example, Paused at 40
     * shows the bar at 40, while any state not listed hides it.
     */
    fun onDownloadStateChanged(state: DownloadItem.State) {
        val progress = downloadItem.progressPercentage
        when (state) {
            DownloadItem.State.Downloading -> {
                switchToDownloading()
                progressView.setProgress(progress)
            }
            DownloadItem.State.InQueue -> {
                // A queued download only shows as paused while Wi-Fi is available
                if (AndroidUtils.hasWiFiConnection(context)) {
                    switchToPaused()
                    progressView.setProgress(progress)
                } else {
                    switchToDefault()
                }
            }
            DownloadItem.State.Paused -> {
                switchToPaused()
                progressView.setProgress(progress)
            }
            // Finishing a download selects the banner just as a user click would.
            DownloadItem.State.Downloaded -> {
                bannerClickListener.bannerSelected(bannerInfo)
                switchToDefault()
            }
            else -> switchToDefault()
        }
    }

    fun update(bannerInfo: PromotionItem) {
        this.bannerInfo = bannerInfo
        val uri = Uri.parse(ImageHandlerContainer.instance?.resolveImageUrlNoDpi(bannerInfo.image))

        // The placeholder stays visible until Glide reports the image ready, so a failed load
        // leaves it showing.
        AndroidUtils.setPlaceholder(background, middleLayer.repository.configs.layoutInfo.placeholderImage)
        background.visibility = VISIBLE
        background.applyGameIconBackgroundColor(null, middleLayer.repository.configs.layoutInfo.placeholderBgColor, ImageHandlerContainer.instance?.defColor)

        val builder = GlideImageProvider
            .ImageLoaderBuilder.forView(image)
            .path(uri)
        // style.cornerRadius must be set, or the !! throws; the dp value is converted to pixels
        // for the image corners.
        builder.radius = AndroidUtils.dpToPixels(context, style.cornerRadius!!)
        builder.listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    background.visibility = GONE
                    if (dataSource == DataSource.REMOTE) {
                        uiScope.launch {
                            withContext(Dispatchers.IO + Job()) {
                                Log.d("BannerItemView", "Image loaded from remote: $uri")
                            }
                        }
                    }
                    // Returning false lets Glide still deliver the drawable to the image view
                    // itself.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    uiScope.launch {
                        withContext(Dispatchers.IO + Job()) {
                            Log.w("BannerItemView", "Failed to load image: $uri", e)
                        }
                    }
                    // Returning false leaves Glide's own failure handling in place.
                    return false
                }
            }).build()

        promotionName.text = I18N[bannerInfo.name]
        applyBasicStyle(style)
        actionBtn.applyButtonStyle(style.getContentStyle(JOIN_NOW))
        // The progress bar inherits the banner's corner radius, and it is only styled when the
        // style defines this content key.
        style.getContentStyle("loading_bar:progress_game_item_download")?.also {
            it.cornerRadius = style.cornerRadius
            progressView.applyStyle(it)
        }

        // A null or empty button text hides the action button, so only the clickable area remains
        // for selecting.
        val buttonText = bannerInfo.actionButtonText
        if (!TextUtils.isEmpty(buttonText)) {
            actionBtn.text = I18N[buttonText]
            actionBtn.visibility = VISIBLE
        } else {
            actionBtn.visibility = GONE
        }

        // Only a non-blank color is parsed; Color.parseColor throws IllegalArgumentException for a
        // string it does not recognise.
        style.background_description_color?.takeIf { it.isNotBlank() }?.let { color ->
            backgroundLabel?.setBackgroundColor(Color.parseColor(color))
        }

        promotionName.applyStyle(style.getContentStyle(PROMOTION_NAME))
        separator.applyBasicStyle(style.getContentStyle("separator:separator_"))
        // When the promotion has no more-info text, the view's text is left unchanged.
        bannerInfo.moreInfoText?.takeIf { it.isNotEmpty() }?.let { moreInfo.text = I18N[bannerInfo.moreInfoText] }
        moreInfo.applyStyle(style.getContentStyle(MORE_INFO))
        // A non-blank URL routes clicks to onMoreInfoClicked. Otherwise the listener is cleared
        // and clickable is reset, because setOnClickListener by itself makes the view clickable
        // again.
        bannerInfo.actionData?.moreInfoUrl?.takeIf { it.isNotBlank() }?.let { moreInfoUrl -> moreInfo.setOnClickListener { bannerClickListener.onMoreInfoClicked(moreInfoUrl) } }
            ?: run { moreInfo.setOnClickListener(null); moreInfo.isClickable = false }


        val actionData = bannerInfo.actionData
        // An installed app shows the downloaded state. Otherwise an unfinished download registers
        // the listener and renders the current state at once, and a finished one goes straight to
        // downloaded.
        if ((actionData != null) && (ActionType.OpenApp == bannerInfo.action)) {
            // appPackageName must be non-null for OpenApp promotions, or the !! throws.
            if (AndroidUtils.isInstalled(context, actionData.appPackageName!!)) {
                switchToDownloaded()
            } else {
                downloadItem = Utils.getDownloadItemForPromotions(context, bannerInfo)
                if (downloadItem.state != DownloadItem.State.Downloaded) {
                    DownloadManager.get().addListener(downloadServiceListener)
                    onDownloadStateChanged(downloadItem.state)
                } else {
                    switchToDownloaded()
                }
            }
        } else {
            switchToDefault()
        }
        // Both the inner area and the whole banner use the promotion description for
        // accessibility.
        clickableArea.contentDescription = bannerInfo.description
        this.contentDescription = bannerInfo.description
    }

    /**
     * The four switch methods only toggle the progress view: downloading and paused show it, while
     * downloaded and default hide it.
     */
    fun switchToDownloading() {
        progressView.visibility = VISIBLE
    }

    fun switchToDownloaded() {
        progressView.visibility = GONE
    }

    fun switchToDefault() {
        progressView.visibility = GONE
    }

    fun switchToPaused() {
        progressView.visibility = VISIBLE
    }

    /**
     * Releases the Glide image held by the image view so the banner can be reused.
     */
    override fun recycle() {
        GlideImageProvider().recycleImage(image)
    }
}
