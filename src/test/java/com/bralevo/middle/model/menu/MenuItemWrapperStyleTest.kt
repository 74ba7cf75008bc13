package com.bralevo.middle.model.menu

import com.google.gson.Gson
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.menu.ActionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuItemWrapperStyleTest {
    private val gson = Gson()

    private fun item(json: String) = gson.fromJson(json, MenuItemWrapperStyle::class.java)

    @Test
    fun `a menu item takes the shared values it leaves unset and keeps its own`() {
        val shared = item("""{"color:background_color": "#112233", "color:text_color": "#FFFFFF",
            "boolean:text_all_caps": true, "boolean:require_login": true, "boolean:hide_menu_on_click": false,
            "content": {"label:value": {"string:text": "SHARED"}}}""")
        val own = item("""{"color:text_color": "#000000", "boolean:hide_menu_on_click": true, "boolean:visible": false,
            "button_action:button_": {"string:text": "MENU_HOME", "action:action": {"string:type": "Home"}}}""")

        own.applySharedValues(shared)

        assertEquals("#112233", own.backgroundColor)
        assertEquals("#000000", own.textColor)
        assertEquals(true, own.isTextAllCaps)
        assertTrue(own.isRequireLogin)
        assertFalse(own.isHideMenuOnClick)
        // hidden stays hidden: the shared style's visible is only its default
        assertFalse(own.isVisible)
        assertEquals("SHARED", own.getContentStyle("label:value")?.text)
        // The item's button still names and routes it.
        assertEquals("MENU_HOME", own.name)
        assertEquals(ActionType.Home, own.getActionType())
    }

    @Test
    fun `a copy carries the style and the menu flags but stays apart from the original`() {
        val original = item("""{"string:text": "MENU_MORE", "color:background_color": "#010203",
            "boolean:require_login": true, "boolean:hide_menu_on_click": false,
            "array:child_list": ["a", "b"], "action:action": {"string:type": "OpenUrl", "string:url": "u"}}""")

        val copy = MenuItemWrapperStyle(original)
        copy.backgroundColor = "#FFFFFF"
        copy.setAction(ActionType.OpenMore)

        assertEquals("MENU_MORE", copy.name)
        assertTrue(copy.isRequireLogin)
        assertFalse(copy.isHideMenuOnClick)
        assertEquals(listOf("a", "b"), copy.submenuChildList)
        assertEquals(ActionType.OpenMore, copy.getActionType())
        assertEquals("u", copy.menuItemWrapperAction?.url)
        assertEquals("#010203", original.backgroundColor)
        assertEquals(ActionType.OpenUrl, original.getActionType())
    }

    @Test
    fun `absent keys parse to harmless defaults and an unknown action type to none`() {
        val style = gson.fromJson("""{"action:action": {"string:type": "NoSuchAction"}}""", Style::class.java)

        assertFalse(style.isHidden)
        assertTrue(style.isVisible)
        assertEquals(false, style.isTextAllCaps)
        assertEquals(false, style.isRoundLeftTop)
        assertTrue(style.content.isEmpty())
        assertNull(style.getContentStyle("label:value"))
        assertNull(style.action?.actionType)
        assertEquals(ActionType.None, style.action?.actionTypeNonNull)
        assertTrue(item("{}").isHideMenuOnClick)
    }
}
