package com.bralevo.unified.footer.pager

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.Action

/**
 * The pages of a footer pager, read from its style: each content entry of the style is a page, each entry of a page
 * is a group of icons under a title (its text), and each entry of a group that has an action is an icon.
 */
internal class FooterPagerModel(style: Style) {

    class Icon(val imageUrl: String?, val action: Action)

    class Group(val title: String, val iconList: List<Icon>)

    class Page(val groupList: List<Group>) {
        val iconCount: Int get() = groupList.sumOf { it.iconList.size }
    }

    val pageList: List<Page> = style.content.orderedContent.map { page ->
        Page(page.content.orderedContent.map { group ->
            Group(I18N.get(group.text), group.content.orderedContent.mapNotNull { icon ->
                icon.action?.let { Icon(icon.buttonImage ?: icon.imageUrl, it) }
            })
        })
    }
}
