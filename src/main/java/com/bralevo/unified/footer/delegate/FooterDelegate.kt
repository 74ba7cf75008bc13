/*
 * Builds the footer: create picks a concrete delegate from the footer style, and the shared
 * methods build separator, image, text and server-time views with flexbox params sized from
 * dimension resources. Subclasses supply visibility, the content-added flag and view
 * initialization. setFooterText fills in the localized footer text, replacing a year placeholder
 * directly or handing the sntp case to a coroutine in uiScope.
 */
package com.bralevo.unified.footer.delegate

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.SntpClientWrapper
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.view.TimeTextView
import java.util.Calendar
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class FooterDelegate(
    val container: ViewGroup, val uiScope: CoroutineScope
) {
    companion object {
        const val SYSTEM_YEAR_PLACEHOLDER: String = "[system_time_year]"
        const val EXTERNAL_SERVICE_YEAR_PLACEHOLDER: String = "[sntp_year]"

        /**
         * Returns null when the container is null, has no activity, or neither footerStyle nor the
         * lobby's common footer style exists. footerStyle takes precedence over the common style.
         */
        fun create(container: ViewGroup?, footerStyle: Style?, uiScope: CoroutineScope): FooterDelegate? {
            // The activity's application must be a LobbyApplication, or the cast below throws.
            val activity = if (null == container) null else AndroidUtils.getViewActivity(container)
            if (null != container && null != activity) {
                val middleLayer = (activity.application as LobbyApplication).middleLayer
                val style = footerStyle ?: middleLayer.lobbyRepository.commonStyles.footer
                if (style != null) {
                    // A null or empty type becomes footer_default. Only footer_separate_config
                    // selects SeparateConfigFooterDelegate; every other type goes to
                    // DefaultFooterDelegate along with the type string.
                    val type = if (TextUtils.isEmpty(style.type)) "footer_default" else style.type!!
                    return if ("footer_separate_config" == type) {
                        SeparateConfigFooterDelegate(container, middleLayer, style, uiScope)
                    } else {
                        DefaultFooterDelegate(container, middleLayer, type, style, uiScope)
                    }
                }
            }
            return null
        }
    }

    private val sntpClientWrapper = SntpClientWrapper()

    val context: Context get() = container.context

    val resources: Resources get() = container.resources

    fun createSeparatorView(style: Style): View {
        val view = View(context)
        // The height defaults to the line separator dimension. A style height is treated as dp and
        // scaled by density, so 2 at density 3.0 gives 6 px, truncated by toInt.
        var height = resources.getDimensionPixelSize(R.dimen.view_line_separator_height)
        if (style.height != null) {
            height = (context.resources.displayMetrics.density * (style.height ?: 0)).toInt()
        }
        val margin = resources.getDimensionPixelOffset(R.dimen.footer_separator_margin)
        val layoutParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, height)
        layoutParams.setMargins(0, margin, 0, margin)
        view.layoutParams = layoutParams
        return view
    }

    fun createFooterImageView(rightMargin: Int): ImageView {
        val imageView = ImageView(context)
        // This keeps the drawable's aspect ratio when createImageViewLayoutParams fixes the
        // height.
        imageView.adjustViewBounds = true
        imageView.layoutParams = createImageViewLayoutParams(rightMargin)
        return imageView
    }

    fun createFooterImageViewLogo(rightMargin: Int): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = createImageViewLayoutParamsLogo(rightMargin)
        return imageView
    }

    fun createFooterTextView(margin: Int): TextView {
        val textView = TextView(context)
        textView.setIncludeFontPadding(false)
        val layoutParams = FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The minimum height is three times the margin, so a margin of 8 px gives 24 px, with the
        // same margin above and below.
        textView.minHeight = margin * 3
        layoutParams.setMargins(0, margin, 0, margin)
        textView.gravity = Gravity.CENTER
        textView.layoutParams = layoutParams
        return textView
    }

    fun createFooterServerTimeView(margin: Int): TimeTextView {
        val timeTextView: TimeTextView = ServerTimeView(context)
        timeTextView.onlyOneUpdate = true
        timeTextView.setIncludeFontPadding(false)
        val layoutParams = FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        timeTextView.minHeight = margin * 3
        layoutParams.setMargins(0, margin, 0, margin)
        timeTextView.gravity = Gravity.CENTER
        timeTextView.layoutParams = layoutParams
        // Horizontal padding on both sides comes from phone_4dp_w, truncated to whole pixels.
        // There is no vertical padding.
        timeTextView.setPadding(context.resources.getDimension(R.dimen.phone_4dp_w).toInt(),
            0,
            context.resources.getDimension(R.dimen.phone_4dp_w).toInt(),
            0)
        return timeTextView
    }

    fun createImageViewLayoutParamsLogo(rightMargin: Int): FlexboxLayout.LayoutParams {
        val layoutParams = FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, rightMargin, 0)
        return layoutParams
    }

    fun createImageViewLayoutParams(rightMargin: Int): FlexboxLayout.LayoutParams {
        val h = resources.getDimension(R.dimen.footer_icons_height).toInt()
        // A footer_icons_height of 0 falls back to WRAP_CONTENT instead of a zero-height icon.
        val layoutParams = FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, if (h == 0) LayoutParams.WRAP_CONTENT else h)
        layoutParams.setMargins(0, 0, rightMargin, 0)
        return layoutParams
    }

    fun moveToNewLineIfRequired(itemDto: Style, container: ViewGroup) {
        // Comparing with true handles the nullable isNewLine, so null and false add nothing.
        if (true == itemDto.isNewLine) {
            // A full-width, 1px view pushes the following items onto the next line
            val view = View(context)
            view.layoutParams = FlexboxLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1)
            container.addView(view)
        }
    }

    abstract val isVisible: Boolean

    open fun recycleView() {
    }

    fun setFooterText(textView: TextView) {
        val text = I18N.get("LOBBY_FOOTER_TEXT")
        // If both placeholders appear, only this system-year branch runs and the sntp placeholder
        // stays in the text.
        if (text.contains(SYSTEM_YEAR_PLACEHOLDER)) {
            // Pattern.quote is needed because the brackets in the placeholder are regex
            // metacharacters. Every occurrence is replaced with the device calendar's current
            // year.
            val replace = text.replace(Regex(Pattern.quote(SYSTEM_YEAR_PLACEHOLDER)), Calendar.getInstance().get(Calendar.YEAR).toString())
            textView.text = AndroidUtils.fromHtml(replace)
        } else if (text.contains(EXTERNAL_SERVICE_YEAR_PLACEHOLDER)) {
            // The raw text and the view are handed to FooterYearUpdate with an IO dispatcher plus
            // a new Job. This method sets no text on this path.
            uiScope.launch(block = FooterYearUpdate(Dispatchers.IO + Job(), Logger, textView, text, this))
        } else {
            textView.text = AndroidUtils.fromHtml(text)
        }
    }

    /**
     * FooterContentCollector sets this to true at the end of each update.
     */
    abstract var isContentAdded: Boolean

    // Initialize views
    abstract fun initializeView()
}
