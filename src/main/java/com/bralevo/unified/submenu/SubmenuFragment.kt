package com.bralevo.unified.submenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * A native menu screen (the "More" menu, My Account, the cashier's submenu): a button for each
 * item of its menu style, which fires the item's menu action on the host.
 */
class SubmenuFragment : HeaderFragment<HeaderContract.Presenter, SubmenuContract.Navigator>() {

    companion object {
        private const val TITLE = "title"
        private const val SCREEN_NAME = "screenName"
        private const val MENU_STYLE = "menuStyle"

        fun newInstance(
            menuTitle: String?,
            menuStyle: MenuStyle,
            noDeposit: Boolean = false,
            isSubmenu: Boolean = false
        ): SubmenuFragment = create(menuTitle, menuStyle, noDeposit, withBackButton = isSubmenu, withMyAccountButton = true, screenName = null)

        /** The menu of [menuItemStyle]'s submenu, under [menuTitle]. */
        fun newInstance(
            menuTitle: String?,
            menuItemStyle: MenuItemWrapperStyle,
            noDeposit: Boolean,
            withBackButton: Boolean = false,
            withMyAccountButton: Boolean = true,
            screenName: String? = null
        ): SubmenuFragment = create(
            menuTitle?.let { I18N.get(it) }, menuItemStyle.menuItemWrapperAction?.submenuStyle ?: MenuStyle(),
            noDeposit, withBackButton, withMyAccountButton, screenName
        )

        private fun create(
            menuTitle: String?,
            menuStyle: MenuStyle,
            noDeposit: Boolean,
            withBackButton: Boolean,
            withMyAccountButton: Boolean,
            screenName: String?
        ): SubmenuFragment {
            val builder = Builder()
            if (withBackButton) builder.withBack() else builder.withMenu()
            if (!withMyAccountButton) builder.noLoginButton()
            builder.noDepositButton(noDeposit)
            return builder.noSearch().build().apply {
                requireArguments().putString(MENU_STYLE, ConfigJsonParser().toJson(menuStyle))
                requireArguments().putString(TITLE, menuTitle)
                requireArguments().putString(SCREEN_NAME, screenName)
            }
        }
    }

    class Builder : HeaderFragment.Builder<SubmenuFragment>() {
        override fun createFragment() = SubmenuFragment()
    }

    /** Kept in the arguments, so a menu recreated by the system shows the same items. */
    private val menuStyle: MenuStyle? by lazy {
        arguments?.getString(MENU_STYLE)?.let { ConfigJsonParser().fromJson(it, MenuStyle::class.java) }
    }

    override val configType = "screen_submenu:submenu"

    override val screenName: String
        get() = arguments?.getString(SCREEN_NAME) ?: "submenu"

    override fun createPresenter(savedInstanceState: Bundle?): HeaderContract.Presenter = HeaderPresenter(this, navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_submenu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireArguments().getString(TITLE)?.let { headerView.title = it }
        val items = view.findViewById<LinearLayout>(R.id.submenu_items)
        items.applyBasicStyle(menuStyle)
        menuStyle?.menuContent?.values?.forEach { item ->
            items.addView(Button(requireContext()).apply {
                text = I18N.get(item.name)
                applyBasicStyle(item)
                setOnClickListener { navigator.fireMenuAction(item) }
            })
        }
    }

    override fun scrollContentUp() {
        view?.findViewById<View>(R.id.submenu_scroll)?.scrollTo(0, 0)
    }
}
