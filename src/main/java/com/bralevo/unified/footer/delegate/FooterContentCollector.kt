/*
 * Rebuilds the footer from the delegate's style. update clears the containers, walks each
 * configured footer entry, skips entries the content filter rejects, and builds a view for the
 * rest according to the type prefix of the entry's key. Views go into buttonsContainer in entry
 * order, and a logo gets a fresh flexbox row of its own. The DefaultFooterDelegate supplies the
 * view factories, resources, coroutine scope and middle layer, and isContentAdded is set on it
 * when the pass ends.
 */
package com.bralevo.unified.footer.delegate

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.flexbox.FlexboxLayout
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.view.TimeTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FooterContentCollector(
    private val footerContainer: ViewGroup,
    private val delegate: DefaultFooterDelegate,
    private val itemsMargin: Int
) {
    /**
     * This must be assigned before update runs, or the first removeAllViews throws. update
     * replaces it with new rows around a logo, so after a pass it refers to the last row created.
     */
    lateinit var buttonsContainer: ViewGroup

    /**
     * The footerContent list is only checked for emptiness. The entries actually rendered come
     * from delegate.footerStyle.footerContent.
     */
    fun update(footerContent: List<*>) {
        footerContainer.removeAllViews()
        buttonsContainer.removeAllViews()
        if (footerContent.isNotEmpty()) {
            footerContainer.addView(buttonsContainer)
        } else {
            footerContainer.visibility = View.GONE
        }
        val iterator = delegate.footerStyle.footerContent.entries.iterator()
        while (iterator.hasNext()) {
            val footerEntry = iterator.next()
            val id = footerEntry.key
            // Only the first entry of each item's content map is used. An empty map makes next()
            // throw NoSuchElementException.
            val element = footerEntry.value.content.entries.iterator().next()
            val value = element.value
            // Items for which filterItem returns null are skipped entirely and do not update
            // prevChildId.
            if (delegate.middleLayer.contentFilter.filterItem(value) != null) {
                // The type is the key text before the first colon, so "button:help" gives
                // "button". A key with no colon makes indexOf return -1, and substring then
                // throws.
                val type = element.key.substring(0, element.key.indexOf(":"))
                // The logo sits in its own row, so a new container starts before and after it
                if ("footer_element:logo".equals(delegate.prevChildId, true) || "footer_element:logo".equals(id, true)) {
                    buttonsContainer = delegate.createFlexboxLayout()
                    footerContainer.addView(buttonsContainer)
                }
                // This is set after the logo check, so the entry after the logo sees the logo as
                // prevChildId and opens a new row. The value lives on the delegate and is not
                // reset between update calls.
                delegate.prevChildId = id
                delegate.moveToNewLineIfRequired(value, buttonsContainer)
                when (type) {
                    "server_time" -> {
                        val serverTimeView: TimeTextView = delegate.createFooterServerTimeView(itemsMargin)
                        var format = value.timeFormat
                        // When the item has no timeFormat, the licensee's default date format is
                        // used.
                        if (format == null) format = delegate.middleLayer.repository.licenseeSettings.defaultDateFormat
                        serverTimeView.setFormat(format)
                        buttonsContainer.addView(serverTimeView)
                        serverTimeView.applyButtonStyle(value)
                        // ServerTimeUpdate is started in uiScope with an IO dispatcher plus a new
                        // Job, and it is given the view and the delegate.
                        delegate.uiScope.launch(block = ServerTimeUpdate(Dispatchers.IO + Job(), Logger, serverTimeView, delegate))
                    }
                    "button", "button_action" -> {
                        // These params apply only to non-logo icons. The logo keeps the
                        // right-margin-only params set by createFooterImageViewLogo.
                        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
                        params.topMargin = delegate.resources.getDimensionPixelSize(R.dimen.phone_8dp_h)
                        params.rightMargin = delegate.resources.getDimensionPixelSize(R.dimen.phone_8dp_w)
                        val imageView: ImageView = if (id.equals("footer_element:logo", true)) {
                            val logo = delegate.createFooterImageViewLogo(itemsMargin)
                            buttonsContainer.addView(logo)
                            logo
                        } else {
                            val icon = delegate.createFooterImageView(itemsMargin)
                            buttonsContainer.addView(icon, params)
                            icon
                        }
                        imageView.applyButtonStyle(value)
                        imageView.isFocusable = true
                        // A click listener is set only when the item's action has a URL.
                        value.action?.url?.let { url ->
                            imageView.setOnClickListener { v ->
                                Utils.openUrlWithMode(v.context, delegate.middleLayer.getUrls, url, delegate.middleLayer.repository.licenseeSettings.clientType)
                            }
                        }
                    }
                    "label" -> {
                        val text = delegate.resources.getString(R.string.footer_text)
                        val label = delegate.createFooterTextView(itemsMargin)
                        buttonsContainer.addView(label)
                        label.applyStyle(value)
                        label.isFocusable = true
                        val textRes = value.text
                        // A text of LOBBY_FOOTER_TEXT is resolved through setFooterText and its
                        // year placeholders. A null or empty text falls back to the footer_text
                        // string rendered as HTML.
                        if ("LOBBY_FOOTER_TEXT" == textRes) {
                            delegate.setFooterText(label)
                        } else if (TextUtils.isEmpty(textRes)) {
                            label.text = AndroidUtils.fromHtml(text)
                        }
                        value.action?.url?.let { url ->
                            label.setOnClickListener { v ->
                                Utils.openUrlWithMode(v.context, delegate.middleLayer.getUrls, url, delegate.middleLayer.repository.licenseeSettings.clientType)
                            }
                        }
                    }
                    "last_login" -> {
                        val lastLogin = delegate.getFormattedLastLoginDate(delegate.middleLayer, delegate.middleLayer.userService.lastUserLogin)
                        if (lastLogin != null) {
                            val lastLoginItem = delegate.createFooterTextView(itemsMargin)
                            lastLoginItem.applyStyle(value)
                            buttonsContainer.addView(lastLoginItem)
                            // The entry id serves as the accessibility content description here
                            // and for separators.
                            lastLoginItem.contentDescription = id
                            lastLoginItem.text = lastLogin
                        }
                    }
                    "separator" -> {
                        val separator = delegate.createSeparatorView(value)
                        separator.applyBasicStyle(value)
                        separator.isFocusable = true
                        buttonsContainer.addView(separator)
                        separator.contentDescription = id
                    }
                }
            }
        }
        // This is set even when nothing was added, so it marks that update ran rather than that
        // views exist.
        delegate.isContentAdded = true
    }
}
