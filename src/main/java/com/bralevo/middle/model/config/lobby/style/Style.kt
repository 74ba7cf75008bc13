package com.bralevo.middle.model.config.lobby.style

import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.LobbyAction
import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.unified.commons.model.OrderedJSONObject
import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * A style of the lobby's JSON configuration: the look of a screen, view, button or label, what it
 * does when clicked, who may see it (filter), and the styles of its parts under "type:name" keys
 * (content).
 */
open class Style() : ButtonStyle(), FilteredItem {
    @SerializedName("content")
    var content: OrderedJSONObject<Style> = OrderedJSONObject()

    @SerializedName("footer_content")
    var footerContent: OrderedJSONObject<Style> = OrderedJSONObject()

    @SerializedName("action:action")
    var action: LobbyAction? = null

    @SerializedName("filter:filter_")
    override var filter: Filter? = null

    @SerializedName("string:type")
    var type: String? = null

    @SerializedName("image:image_url")
    var imageUrl: String? = null

    @SerializedName("string:font_name")
    var fontName: String? = null

    @SerializedName("font:vertical_bar_font")
    var verticalBarFont: FontStyle? = null

    @SerializedName("color:error_color")
    var errorColor: String? = null

    @SerializedName("color:background_description_color")
    var background_description_color: String? = null

    @SerializedName("color:placeholder_text_primary_color")
    var placeholderTextPrimaryColor: String? = null

    @SerializedName("color:placeholder_text_secondary_color")
    var placeholderTextSecondaryColor: String? = null

    @SerializedName("gradient:placeholder_background_color")
    var placeholderBackgroundColor: GradientStyle? = null

    @SerializedName("image:left_bottom_background_image")
    var leftBottomBackgroundImage: String? = null

    @SerializedName("image:right_top_background_image")
    var rightTopBackgroundImage: String? = null

    @SerializedName("boolean:visible")
    var isVisible: Boolean = true

    @SerializedName("boolean:new_line")
    var isNewLine: Boolean? = null

    /** The date format of a footer's server time; null takes the licensee's default. */
    @SerializedName("string:time_format")
    var timeFormat: String? = null

    @SerializedName("boolean:footer_enabled")
    var footerEnabled: Boolean? = null

    @SerializedName("boolean:game_info_screen_expandable")
    var isGameInfoScreenExpandable: Boolean? = null

    @SerializedName("boolean:game_scroll_disabled")
    var isGameScrollDisabled: Boolean? = null

    @SerializedName("boolean:rounded_corners")
    var isRoundedCorners: Boolean? = false

    @SerializedName("boolean:ripple_disabled")
    var isRippleDisabled: Boolean? = false

    @SerializedName("boolean:image_borders")
    private var imageBorders: Boolean? = false

    @SerializedName("boolean:game_icon_with_background")
    var gameIconWithBackground: Boolean? = null

    @SerializedName("boolean:game_icon_with_name")
    var gameIconWithName: Boolean? = null

    @SerializedName("boolean:hide_game_title")
    var isHideGameTitle: Boolean? = false

    @SerializedName("boolean:adjust_category_title_size")
    var adjustCategoryTitleSize: Boolean? = null

    @SerializedName("string:game_management_style")
    var gameManagementStyle: String? = null

    @SerializedName("string:buttons_type")
    var buttonsType: String? = null

    @SerializedName("string:page_control_position_type")
    var pageControlPositionType: String? = null

    @SerializedName("string:empty_list_explanation_type")
    private var emptyListExplanationType: String? = null

    @SerializedName("string:game_tile_style")
    private var gameTileStyle: String? = null

    /** The style this one is a part of, when a parent hands it down. */
    @SerializedName("parent_style")
    var parentStyle: Style? = null

    /** A shallow copy: the parts (content) and the action are shared with the other style. */
    constructor(other: Style) : this() {
        styleFields.forEach { it.set(this, it.get(other)) }
    }

    fun hasImageBorders(): Boolean? = imageBorders

    @EmptyExplanationType
    fun getEmptyListExplanationType(): String? = emptyListExplanationType

    fun getGameTileStyle(): String? = gameTileStyle

    /** The part of this style under a "type:name" key, or null. */
    fun getContentStyle(key: String?): Style? = content[key]

    fun requireContentStyle(key: String?): Style =
        getContentStyle(key) ?: throw IllegalStateException("Style has no content $key")

    /**
     * Takes from the shared style every value this style leaves unset; values set here stay. As in
     * the JSON defaults, unset is null, false (except for visible) or no parts.
     */
    open fun applySharedValues(sharedStyle: Style) {
        styleFields.forEach {
            val value = it.get(this)
            val isVisibleField = it.getAnnotation(SerializedName::class.java)?.value == "boolean:visible"
            if (value == null || (value == false && !isVisibleField) || (value is Map<*, *> && value.isEmpty())) {
                it.set(this, it.get(sharedStyle))
            }
        }
    }

    /** A copy of the rule's own style with this style's values where the rule sets none. */
    fun mergeWith(rule: ContentRule): Style = Style(rule).also { it.applySharedValues(this) }

    /** Names how an empty game list explains itself, e.g. "explanation_image_top". */
    @Retention(AnnotationRetention.SOURCE)
    annotation class EmptyExplanationType

    private companion object {
        /** Every instance field from MarginsStyle to Style; those of subclasses are left out. */
        val styleFields: List<Field> = generateSequence<Class<*>>(Style::class.java) { it.superclass }
            .takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filterNot { Modifier.isStatic(it.modifiers) }
            .onEach { it.isAccessible = true }
            .toList()
    }
}

/**
 * A copy whose background image moves to the left icon (unless it has one), so the button shows
 * it beside its label over a plain background.
 */
fun Style.moveImageFromBG(): Style = Style(this).apply {
    if (buttonImage != null && buttonLeftIcon == null) {
        buttonLeftIcon = buttonImage
        buttonLeftIconSelected = buttonImageSelected
        buttonImage = null
        buttonImageSelected = null
        buttonImagePressed = null
    }
}
