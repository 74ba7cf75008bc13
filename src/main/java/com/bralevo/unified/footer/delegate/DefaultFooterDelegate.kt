package com.bralevo.unified.footer.delegate

import android.view.ViewGroup
import android.widget.LinearLayout
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import kotlinx.coroutines.CoroutineScope

/**
 * The footer of every type but "footer_separate_config": the items of the style's footer content in rows, built by
 * [FooterContentCollector]. The type names the look only.
 */
class DefaultFooterDelegate(
    container: ViewGroup,
    val middleLayer: MiddleLayer,
    val type: String,
    val footerStyle: Style,
    uiScope: CoroutineScope
) : FooterDelegate(container, uiScope) {

    override var isContentAdded: Boolean = false

    /**
     * Id of the last footer item shown, so that the logo gets a row of its own.
     */
    var prevChildId: String? = null

    override val isVisible: Boolean
        get() = footerStyle.footerContent.isNotEmpty()

    fun createFlexboxLayout(): FlexboxLayout = FlexboxLayout(context).apply {
        flexWrap = FlexWrap.WRAP
        flexDirection = FlexDirection.ROW
        justifyContent = JustifyContent.CENTER
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The last login as the server sends it, in the licensee's last-login format and the device's time; null when
     * there is none or it can't be read.
     */
    fun getFormattedLastLoginDate(middleLayer: MiddleLayer, lastUserLogin: String?): String? =
        Utils.getLastLoginDateInServerTimezone(
            context, lastUserLogin, middleLayer.repository, middleLayer.umsService.serverTimeOffsetValue.offsetFromCurrentTimezone
        ).ifEmpty { null }

    override fun initializeView() {
        prevChildId = null
        container.applyBasicStyle(footerStyle)
        val margin = resources.getDimensionPixelSize(R.dimen.footer_separator_margin)
        FooterContentCollector(container, this, margin).apply {
            buttonsContainer = createFlexboxLayout()
            update(footerStyle.footerContent.orderedContent)
        }
    }
}
