/*
 * Turns a style configuration into the footer's view tree. initializeView builds a vertical root
 * layout and hands the style's footerContent to processFooterItemList. That method maps each keyed
 * entry to a create* builder, and each builder adds its view to the given parent. The flex and
 * simple containers call processFooterItemList again on their own content, so nesting in the
 * config becomes nesting in the views. Image clicks and the pager view, which receives this
 * delegate, lead into onAction, which opens the action's URL.
 */
package com.bralevo.unified.footer.delegate

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MarginLayoutParamsCompat

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.model.OrderedJSONObject
import com.bralevo.unified.footer.pager.FooterPagerAdapter
import com.bralevo.unified.footer.pager.FooterPagerView
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyStyle

import kotlinx.coroutines.CoroutineScope

/**
 * Acts as a FooterDelegate and also as the listener handed to each FooterPagerView it creates.
 */
class SeparateConfigFooterDelegate(
    container: ViewGroup,
    val middleLayer: MiddleLayer,
    private val footerStyle: Style,
    uiScope: CoroutineScope,
) : FooterDelegate(container, uiScope), FooterPagerAdapter.Listener {
    /**
     * Becomes true only at the end of initializeView, after the root layout is attached, and stays
     * false when the footer is not visible.
     */
    override var isContentAdded: Boolean = false

    private fun createFlexContainer(footerItem: Style, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) =
        createFlexLayout(footerItem, container, layoutParams, true)

    private fun createFlexGroup(footerItem: Style, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) =
        createFlexLayout(footerItem, container, layoutParams, false)

    /**
     * Shared by both flex variants: createFlexContainer passes hasPadding true to get an inner
     * padding on all four sides, and createFlexGroup passes false.
     */
    private fun createFlexLayout(
        footerItem: Style,
        container: ViewGroup,
        layoutParams: ViewGroup.LayoutParams,
        hasPadding: Boolean,
    ) {
        // An empty content map adds no view at all, and the layout params made for this entry go
        // unused.
        if (footerItem.content.isEmpty()) return
        val flexLayout = FlexboxLayout(context, null).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.CENTER
            if (hasPadding) {
                // This is qualified because inside apply the bare name resources would resolve to
                // the FlexboxLayout's own property instead of the delegate's.
                this@SeparateConfigFooterDelegate.resources.getDimensionPixelSize(R.dimen.footer_separate_config_flex_padding).let {
                    setPadding(it, it, it, it)
                }
            }
            // This changes the params object the caller passed in, so it only has an effect when
            // the parent is a LinearLayout, such as the root footer or a simple container.
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            applyBasicStyle(footerItem)
        }
        // Each child gets this spacing on both its start and end, so two adjacent items sit two
        // spacings apart.
        val spacing = resources.getDimensionPixelSize(R.dimen.footer_separate_config_flex_spacing)
        processFooterItemList(footerItem.content, flexLayout) {
            FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                marginStart = spacing
                marginEnd = spacing
            }
        }
        container.addView(flexLayout, layoutParams)
    }

    private fun createImage(footerItem: Style, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) = context.let {
        // This replaces the factory's sizes, so at the top level the MATCH_PARENT width becomes
        // the fixed image width.
        layoutParams.width = resources.getDimensionPixelSize(R.dimen.footer_separate_config_image_width)
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.footer_separate_config_image_height)

        val imageView = ImageView(it).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        val imageLoader = GlideImageProvider.ImageLoaderBuilder.forView(imageView)
            .path(ImageHandlerContainer.instance?.resolveImageUrl(imageView.context, footerItem.buttonImage).toString())
        imageLoader.doNotTransform = true
        imageLoader.build()

        // An item with no action still gets a click listener, but the click does nothing.
        imageView.setOnClickListener {
            footerItem.action?.let { action ->
                this@SeparateConfigFooterDelegate.onAction(action)
            }
        }
        return@let container.addView(imageView, layoutParams)
    }

    private fun createLabel(footerItem: Style?, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        val textView = AppCompatTextView(container.context, null).apply {
            footerItem?.let { applyStyle(it) }
        }

        // This exact text value is filled in by setFooterText; any other text is used as an I18N
        // key and the translated result is rendered as HTML.
        if ("LOBBY_FOOTER_TEXT" == footerItem?.text) {
            setFooterText(textView)
        } else {
            // The item and its text must both be non-null here, otherwise the !! throws.
            textView.text = AndroidUtils.fromHtml(I18N.get(footerItem?.text!!))
        }

        container.addView(textView, layoutParams)
    }

    private fun createPagerContainer(footerItem: Style, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        if (footerItem.content.isEmpty()) return
        // The pager's height is forced to a fixed dimension, while its width comes from the
        // factory's params.
        container.addView(FooterPagerView.newInstance(context, container, footerItem, this@SeparateConfigFooterDelegate).apply {
                layoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.footer_separate_config_pager_height)
                applyBasicStyle(footerItem)
            },
            layoutParams
        )
    }

    private fun createSeparator(footerItem: Style?, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        val separatorContainer = FrameLayout(context)
        val separatorView = View(context)
        // The fixed height goes on the outer FrameLayout; the inner view fills it with
        // MATCH_PARENT on both axes.
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.footer_separate_config_separator_height)
        @Suppress("IfThenToSafeAccess")
        val separatorLayoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            if (footerItem != null) {
                separatorView.applyBasicStyle(footerItem)
                separatorContainer.applyBackground(footerItem)
                // hasImageBorders returns a nullable value that must be non-null. When it is true,
                // the inner line is inset at both ends while the container's background still
                // spans the full width.
                if (footerItem.hasImageBorders()!!) {
                    resources.getDimensionPixelSize(R.dimen.footer_separate_config_separator_border_margin).let {
                        MarginLayoutParamsCompat.setMarginStart(this, it)
                        MarginLayoutParamsCompat.setMarginEnd(this, it)
                    }
                }
            }
        }
        separatorContainer.addView(separatorView, separatorLayoutParams)
        container.addView(separatorContainer, layoutParams)
    }

    /**
     * Lays its children out in one horizontal row, centred, with each child vertically centred by
     * its params.
     */
    private fun createSimpleContainer(footerItem: Style, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        if (footerItem.content.isEmpty()) return
        val simpleLayout = LinearLayout(context)
        simpleLayout.orientation = LinearLayout.HORIZONTAL
        simpleLayout.gravity = Gravity.CENTER
        simpleLayout.applyBasicStyle(footerItem)
        processFooterItemList(footerItem.content, simpleLayout) {
            LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        container.addView(simpleLayout, layoutParams)
    }

    /**
     * Only the height is fixed, and the width comes from the caller's params.
     */
    private fun createSpace(footerItem: Style, container: ViewGroup, layoutParams: ViewGroup.LayoutParams) = context.let {
        val spaceView = View(it)
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.footer_separate_config_space_height)
        spaceView.applyBasicStyle(footerItem)
        container.addView(spaceView, layoutParams)
    }

    override fun initializeView() {
        // With no footer content nothing is built, and isContentAdded stays false.
        if (!isVisible) return
        val llFooter = LinearLayout(context)
        llFooter.orientation = LinearLayout.VERTICAL
        // The root layout is at least the standard footer height, even when its items are shorter.
        llFooter.minimumHeight = resources.getDimensionPixelSize(R.dimen.footer_height)
        llFooter.applyBasicStyle(footerStyle)
        processFooterItemList(footerStyle.footerContent, llFooter) {
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        container.addView(llFooter, MATCH_PARENT, WRAP_CONTENT)
        isContentAdded = true
    }

    /**
     * The footer counts as visible exactly when footerContent has at least one entry.
     */
    override val isVisible: Boolean
        get() = footerStyle.footerContent.isNotEmpty()

    override fun onAction(action: Action) {
        // The action must carry a URL, otherwise the !! throws before the URL is opened.
        Utils.openUrlWithMode(context, middleLayer.getUrls, action.url!!,
            middleLayer.repository.licenseeSettings.clientType
        )
    }

    /**
     * The factory is called once per entry, so each builder gets a fresh params object it can
     * change. Views are added in the order forEach yields the entries.
     */
    private fun processFooterItemList(
        itemList: OrderedJSONObject<Style>,
        parentContainer: ViewGroup,
        layoutParamsFactory: () -> ViewGroup.LayoutParams,
    ): Unit = itemList.forEach { (key, value) ->
        val layoutParams = layoutParamsFactory()
        // Exact keys are checked first. A key like "label_2" misses every exact case and falls
        // through to the prefix checks below.
        when (key) {
            "button" -> createImage(value, parentContainer, layoutParams)
            "label" -> createLabel(value, parentContainer, layoutParams)

            "flex_group" -> createFlexGroup(value, parentContainer, layoutParams)
            "footer_element:simple" -> createSimpleContainer(value, parentContainer, layoutParams)
            "footer_element:empty_space" -> createSpace(value, parentContainer, layoutParams)
            "footer_element:separator_view" -> createSeparator(value, parentContainer, layoutParams)
            "footer_element:flex" -> createFlexContainer(value, parentContainer, layoutParams)
            "footer_element:pager" -> createPagerContainer(value, parentContainer, layoutParams)
            else -> {
                // Keys not matched exactly are resolved by their prefix
                when {
                    // The prefixes are tried in this order, and any key that matches none of them
                    // adds no view.
                    key.startsWith("flex_group") -> createFlexGroup(value, parentContainer, layoutParams)
                    key.startsWith("label") -> createLabel(value, parentContainer, layoutParams)
                    key.startsWith("button") -> createImage(value, parentContainer, layoutParams)
                    else -> {}
                }
                // This warning is logged for every key that is not matched exactly, including keys
                // such as "button_1" whose view was just built by the prefix checks.
                Logger.w(LOG_TAG, "Footer item $key is not implemented [$value]")
            }
        }
    }

    companion object {
        /**
         * The tag used for the warnings from processFooterItemList.
         */
        const val LOG_TAG = "SeparateConfigFooter"
    }
}
