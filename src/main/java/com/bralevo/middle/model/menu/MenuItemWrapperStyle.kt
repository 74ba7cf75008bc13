/*
 * Describes one menu entry's style, read by Gson from keys that carry a type prefix such as
 * boolean: or string:. A button, image view or plain view child, checked in that order, supplies
 * the entry's name, action and action type, and the wrapper's own text and action fill in when the
 * child has none. A copy constructor and applySharedValues fill an instance from other wrappers.
 */
package com.bralevo.middle.model.menu

import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.LobbyAction
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.menu.ActionType

class MenuItemWrapperStyle : Style {
    @SerializedName("button_action:button_")
    var button: MenuItemStyle? = null
    @SerializedName("boolean:extra_bottom_space")
    var extraBottomSpace: Boolean = false
    @SerializedName("string:forbidden_id")
    var forbiddenId: String? = null

    var id: String? = null

    @SerializedName("imageview:imageview_")
    var imageView: MenuItemStyle? = null
    @SerializedName("tabbar:tab_bar")
    var innerTabBarMenuStyle: MenuStyle? = null

    @SerializedName("boolean:require_connection")
    var isRequireConnection: Boolean = false
    @SerializedName("boolean:main_screen_default")
    var mainScreenDefault: Boolean = false

    @SerializedName("view:view")
    var view: MenuItemStyle? = null

    @SerializedName("boolean:hide_menu_on_click")
    var isHideMenuOnClick = true

    @SerializedName("string:visibility")
    var menuVisibility: String = ""

    /**
     * Reading gives the primary child's text, or the wrapper's own text when there is no child or
     * that text is null.
     */
    var name: String? = null
        get() {
            return primaryChild?.text ?: text
        }

    @SerializedName("string:os")
    var os: MenuItemOs? = null

    /**
     * Gson accepts either key for this flag; if both appear, the one read last wins.
     */
    @SerializedName(value = "boolean:require_login", alternate = ["boolean:is_should_logged_in"])
    var isRequireLogin: Boolean = false

    @SerializedName("separator:separator_")
    var separator: Style? = null

    @SerializedName("array:child_list")
    var submenuChildList: List<String>? = null

    constructor() : super()
    /**
     * Runs the base Style copy first, then copies references, so nested styles and the child list
     * are shared with the source.
     */
    constructor(other: MenuItemWrapperStyle) : super(other) {
        this.name = other.name
        this.filter = other.filter
        this.os = other.os
        this.isRequireLogin = other.isRequireLogin
        this.isHideMenuOnClick = other.isHideMenuOnClick
        this.button = other.button
        this.imageView = other.imageView
        this.view = other.view
        this.id = other.id
        this.extraBottomSpace = other.extraBottomSpace
        this.forbiddenId = other.forbiddenId
        this.innerTabBarMenuStyle = other.innerTabBarMenuStyle
        this.isRequireConnection = other.isRequireConnection
        this.mainScreenDefault = other.mainScreenDefault
        this.menuVisibility = other.menuVisibility
        this.separator = other.separator
        this.submenuChildList = other.submenuChildList
    }

    /**
     * Runs the base merge first, then takes only fields still at their unset value, and only when
     * the shared style is also a MenuItemWrapperStyle.
     */
    override fun applySharedValues(sharedStyle: Style) {
        super.applySharedValues(sharedStyle)
        if (sharedStyle is MenuItemWrapperStyle) {
            if (this.name == null) {
                this.name = sharedStyle.name
            }

            if (this.filter == null) {
                this.filter = sharedStyle.filter
            }

            if (this.os == null) {
                this.os = sharedStyle.os
            }

            // A false login flag counts as unset, so the shared value decides; true is kept.
            if (!this.isRequireLogin) {
                this.isRequireLogin = sharedStyle.isRequireLogin
            }

            // Here the default is true, so only true is replaced: own true with shared false gives
            // false, while an own false stays.
            if (this.isHideMenuOnClick) {
                this.isHideMenuOnClick = sharedStyle.isHideMenuOnClick
            }
        }
    }

    /**
     * A child action with a non-null type wins; otherwise the wrapper's own action's type, or null
     * if neither exists.
     */
    fun getActionType(): ActionType? {
        return primaryChild?.action?.actionType ?: action?.actionType
    }

    /**
     * button beats imageView beats view; with only imageView and view set, imageView is chosen.
     */
    val primaryChild: MenuItemStyle?
        get() {
            return button ?: imageView ?: view
        }

    val menuItemWrapperAction: LobbyAction?
        get() {
            return primaryChild?.action ?: action
        }

    /**
     * Swaps the wrapper's own action for a copy built from the enum constant's name; with no
     * action it stays null, and child actions are left as they are.
     */
    fun setAction(menuAction: ActionType) {
        action = action?.copy(menuAction.name)
    }
}
