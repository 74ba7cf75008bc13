/*
 * Builds a header control strip that switches between a logged-in group and a logged-out group
 * holding the login and register buttons. The order of the login and register buttons is picked
 * during construction from the lobby's navigation bar style. applyStyle stores the Style that the
 * login and register lookups and the isUserControlsShown setter read; before it runs, those
 * lookups return null and the setter changes nothing. updateUserState switches the groups,
 * refreshBalance fills or hides the balance button, and the Boolean properties hide or show single
 * buttons on top of what styling set.
 */
package com.bralevo.unified.header

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.MenuVisibility
import com.bralevo.middle.model.menu.from
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.view.CustomButtonWithImageView
import kotlin.jvm.JvmOverloads

class UserStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val inflater = LayoutInflater.from(context)

    /**
     * Inflating with this as root attaches the layout and returns this FrameLayout itself, so
     * later lookups through view search the whole control.
     */
    private val view: View = inflater.inflate(R.layout.layout_user_state_control, this)

    /**
     * Although lazy, this is first read by the loggedOutControls initializer, so it is created
     * during construction.
     */
    private val middle: MiddleLayer by lazy { createMiddleLayer(context) }

    private val loggedInControls: ViewGroup = view.findViewById(R.id.logged_in_controls)
    /**
     * Properties initialize in declaration order, so this runs before the button fields below are
     * looked up, and the inflated login/register layout is already attached then.
     */
    private val loggedOutControls: ViewGroup = view.findViewById<ViewGroup>(R.id.logged_out_controls).also { group ->
        val style = middle.lobbyRepository.styles["navigation_bar:navigation"]
        val buttonsType = HeaderView.ButtonsType.fromString(style?.buttonsType)

        // There is no else branch, so each ButtonsType value from fromString maps to one of these
        // two layouts.
        val res = when (buttonsType) {
            HeaderView.ButtonsType.LOGIN_JOIN -> R.layout.layout_login_register
            HeaderView.ButtonsType.JOIN_LOGIN -> R.layout.layout_register_login
        }

        // Index 0 places the inflated buttons before any children the group already has.
        group.addView(inflater.inflate(res, group, false), 0)
    }

    /**
     * The getter ignores the stored field and reports whether either button is actually on screen.
     */
    var isUserControlsShown: Boolean = false
        get() = loginButton.isShown || registerButton.isShown
        set(value) {
            field = value
            // A button is left untouched when its style is null or marked hidden.
            loginButtonStyle()?.let {
                if (!it.isHidden) loginButton.visibility = if (value) View.VISIBLE else View.GONE
            }

            registerButtonStyle()?.let {
                if (!it.isHidden) registerButton.visibility = if (value) View.VISIBLE else View.GONE
            }
        }
    var isMyAccountButtonShown = false
        set(value) {
            field = value
            // This can only hide. A visible button with true stays visible, a gone button with
            // true stays gone, and false always gives gone.
            myAccountButtonLoggedIn.visibility = if (myAccountButtonLoggedIn.visibility == VISIBLE && value) VISIBLE else GONE
            myAccountButtonLoggedOut.visibility = if (myAccountButtonLoggedOut.visibility == VISIBLE && value) VISIBLE else GONE
        }

    var isDepositControlsShown = false
        set(value) {
            field = value
            depositButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    var balanceButton: CustomButtonWithImageView = view.findViewById(R.id.btn_balance)
    var depositButton: CustomButtonWithImageView = view.findViewById(R.id.btn_deposit)
    var myAccountButtonLoggedIn: CustomButtonWithImageView = view.findViewById(R.id.btn_my_account_logged_in)
    var myAccountButtonLoggedOut: CustomButtonWithImageView = view.findViewById(R.id.btn_my_account_logged_out)
    var registerButton: AppCompatButton = view.findViewById(R.id.btn_register)
    var loginButton: AppCompatButton = view.findViewById(R.id.btn_login)

    var style: Style? = null

    fun registerButtonStyle(): Style? = style?.getContentStyle("button:register")
    fun loginButtonStyle(): Style? = style?.getContentStyle("button:login")

    fun applyMyAccountButtonStyle(
        button: CustomButtonWithImageView,
        buttonStyle: Style?,
        isLoggedInButton: Boolean
    ) {
        // With no text, the button becomes a square of header_button_height; only marginStart is
        // carried over from the old params.
        if (buttonStyle?.text.isNullOrBlank()) {
            (button.layoutParams as LinearLayout.LayoutParams).also {
                val size = resources.getDimension(R.dimen.header_button_height).toInt()
                button.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    marginStart = it.marginStart
                }
            }
        }

        button.applyButtonStyle(buttonStyle)
        // A null style counts as not visible.
        val isStyleVisible = buttonStyle?.isVisible ?: false

        // If the menu style or the my_account item is missing, visibility stays as
        // applyButtonStyle left it. Visibility values other than the three handled ones change
        // nothing.
        middle.repository.menuConfig.lobbyMenuStyle
            ?.getMenuItemStyleById("menu_app_element:my_account")
            ?.let { it.menuVisibility.from() }
            ?.run {
                when (this) {
                    MenuVisibility.ALL -> {
                        button.visibility = if (isStyleVisible) VISIBLE else GONE
                    }
                    MenuVisibility.LOGGED_IN -> {
                        button.visibility = if (isStyleVisible && isLoggedInButton) VISIBLE else GONE
                    }
                    MenuVisibility.LOGGED_OUT -> {
                        button.visibility = if (isStyleVisible && !isLoggedInButton) VISIBLE else GONE
                    }
                    else -> {}
                }
            }
    }

    fun applyStyle(style: Style) {
        this.style = style
        val depositStyle = style.getContentStyle("button:deposit")
        // The deposit image is shown as the left icon next to the text
        if (depositStyle?.buttonImage != null && depositStyle.buttonLeftIcon == null) {
            // This edits the Style object in place. A second call finds buttonImage null and skips
            // the move.
            depositStyle.buttonLeftIcon = depositStyle.buttonImage
            depositStyle.buttonLeftIconSelected = depositStyle.buttonImageSelected
            depositStyle.buttonImage = null
            depositStyle.buttonImageSelected = null
        }

        if (depositStyle?.text.isNullOrBlank()) {
            (depositButton.layoutParams as LinearLayout.LayoutParams).also {
                val size = resources.getDimension(R.dimen.header_button_height).toInt()
                depositButton.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    marginStart = it.marginStart
                }
            }
        }

        depositButton.applyButtonStyle(depositStyle)

        // The same style goes to both buttons, and the flag lets the menu visibility rule keep
        // only the matching one.
        style.getContentStyle("button:my_account").let {
            applyMyAccountButtonStyle(myAccountButtonLoggedIn, it, true)
            applyMyAccountButtonStyle(myAccountButtonLoggedOut, it, false)
        }

        registerButton.applyButtonStyle(registerButtonStyle())
        loginButton.applyButtonStyle(loginButtonStyle())
    }

    fun refreshBalance(userState: UserState, formattedBalance: String?,
                       balanceStyle: Style?, isExtendedBalanceEnabled: Boolean) {
        // The hex string of the transparent color int, in the string form the border color fields
        // take.
        val transparentColor = Integer.toHexString(Color.TRANSPARENT)
        balanceButton.also {
            // Any missing input or a logged-out user clears the text and description and hides the
            // button.
            if (formattedBalance == null || balanceStyle == null || !userState.isLoggedIn) {
                it.text = ""
                it.contentDescription = ""
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = formattedBalance
                if (!isExtendedBalanceEnabled) {
                    // This writes into the passed Style itself, so the transparent borders stay in
                    // that object for later use.
                    balanceStyle.borderColor = transparentColor
                    balanceStyle.buttonBorderPressedColor = transparentColor
                }
                it.applyButtonStyle(balanceStyle, true)

                // Fills the localized template with the displayed balance text for accessibility.
                val balanceDescription = I18N.get("LOBBY_BUTTON_CASINO_BALANCE_DESCRIPTION").format(it.text)
                it.contentDescription = balanceDescription
            }
        }
    }

    fun updateUserState(userState: UserState) {
        // The two groups are always set opposite to each other.
        loggedInControls.visibility = if (userState.isLoggedIn) View.VISIBLE else View.GONE
        loggedOutControls.visibility = if (userState.isLoggedIn) View.GONE else View.VISIBLE
    }
}
