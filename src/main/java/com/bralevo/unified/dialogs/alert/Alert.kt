/*
 * Builds and runs a configurable alert dialog. Builder writes every option into a Bundle that
 * becomes the arguments of an AlertDialogFragmentSupport. Alert exposes methods named after
 * fragment lifecycle callbacks: onCreateView reads that Bundle, inflates the layout and fills in
 * the icon, title, message, optional web content, checkbox, game list and up to three buttons, all
 * styled from the lobby's common styles. Button clicks, checkbox changes and links go back, tagged
 * with the request id, to listeners that onActivityCreated finds on the parent fragment or the
 * activity. Link commands in the message are dispatched by handlers that exist only between
 * onResume and onPause, and the views are lateinit fields that onCreateView must assign before any
 * other method reads them.
 */
package com.bralevo.unified.dialogs.alert

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.game.GameLayer
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.model.config.UrlsMapping
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.dialogs.AlertCheckBoxListener
import com.bralevo.unified.commons.dialogs.AlertUrlListener
import com.bralevo.unified.commons.game.GameLauncher
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.transit.TransitAction
import com.bralevo.unified.commons.transit.TransitActivity
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.HtcmdCommandManager
import com.bralevo.unified.dialogs.CustomMovementMethod
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener
import com.bralevo.unified.dialogs.alert.list.section.GameItemSection
import com.bralevo.unified.externalpage.DialogSupportChromeClient
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.multiple.MultipleGamesPlatform
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.bralevo.unified.ui.BaseFragment
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.cancelChildren
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonFontStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.createButtonBackgroundDrawable
import com.bralevo.unified.utils.extentions.setBgImage
import com.bralevo.unified.view.ProgressView
import java.util.ArrayList
import kotlin.math.min
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Common alert class that can be used internally by different Alert implementations.
 */
class Alert(
    private val fragment: AbstractAlertDialogFragment,
    private var surviveLogout: Boolean = false
) : View.OnClickListener {
    /**
     * The KEY_ constants are the Bundle keys that Builder writes and onCreateView and its init
     * helpers read back. The STYLE_ constants are the content style names looked up in the chosen
     * alert style.
     */
    companion object {
        /**
         * MIME type and charset given to WebView.loadData for inline content. The content itself
         * is sent base64 encoded, which is what ENCODING_TYPE declares.
         */
        const val CONTENT_MIME_TYPE_AND_CHARSET = "text/html; charset=utf-8"
        const val ENCODING_TYPE = "base64"

        const val KEY_ICON_GRAVITY_ID = "alert_icon_gravity_id"
        const val KEY_ICON = "alert_icon"
        const val KEY_ICON_RESOURCE_ID = "alert_icon_resource_id"
        const val KEY_TYPE = "type"
        const val KEY_TITLE = "title"
        const val KEY_TITLE_RESOURCE_ID = "title_resource_id"
        const val KEY_MESSAGE = "message"
        const val KEY_MESSAGE_GRAVITY = "message_gravity"
        const val KEY_MESSAGE_RESOURCE_ID = "message_resource_id"
        const val KEY_CONTENT_URL = "content_url"
        const val KEY_CONTENT_DATA = "content_data"
        const val KEY_LISTEN_URL_CLICKS = "listen_url_clicks"
        const val KEY_POSITIVE_BUTTON_TITLE = "positive_button_title"
        const val KEY_POSITIVE_BUTTON_TITLE_RESOURCE_ID = "positive_button_title_resource_id"
        const val KEY_POSITIVE_BUTTON_ID = "positive_button_id"
        const val KEY_POSITIVE_BUTTON_STYLE = "positive_button_style"
        const val KEY_NEGATIVE_BUTTON_TITLE = "negative_button_title"
        const val KEY_NEGATIVE_BUTTON_TITLE_RESOURCE_ID = "negative_button_title_resource_id"
        const val KEY_NEGATIVE_BUTTON_ID = "negative_button_id"
        const val KEY_NEGATIVE_BUTTON_STYLE = "negative_button_style"
        const val KEY_NEUTRAL_BUTTON_TITLE = "neutral_button_title"
        const val KEY_NEUTRAL_BUTTON_TITLE_RESOURCE_ID = "neutral_button_title_resource_id"
        const val KEY_NEUTRAL_BUTTON_ID = "neutral_button_id"
        const val KEY_NEUTRAL_BUTTON_STYLE = "neutral_button_style"
        const val KEY_NO_BUTTON = "no_button_key"
        const val KEY_CHECKBOX_TITLE = "checkbox_title"
        const val KEY_CHECKBOX_TITLE_RESOURCE_ID = "checkbox_title_resource_id"
        const val KEY_CHECKBOX_STYLE = "checkbox_title_style"
        const val KEY_CHECKBOX_VALUE = "checkbox_value"

        const val KEY_SHOW_LOADER = "show_loader"
        const val KEY_EXTRAS = "extras"
        const val KEY_REQUEST_ID = "request_id"
        const val KEY_SURVIVE_LOGOUT = "survive_logout"

        const val KEY_ITEM_LIST = "items_list"
        const val KEY_ON_ITEM_CLICK_LISTENER = "on_item_click_listener"

        const val KEY_DISMISS_ON_BUTTON_CLICK = "dismiss_on_button_click"

        /**
         * Holds a dimension resource id, not a pixel value. initContent resolves it with
         * getDimensionPixelOffset.
         */
        const val WEB_VIEW_CONTENT_HEIGHT = "web_view_content_height"
        /**
         * Sentinel for auto height. In that mode the pre-draw listener only hides the dialog while
         * the web view is still 0 pixels tall.
         */
        const val WEB_VIEW_INVALID_HEIGHT = -1

        const val KEY_STYLE = "style"

        /**
         * Number of buttons to show. initButtons wires click listeners per type. An int outside
         * these three matches no branch, so none of the buttons gets a click listener.
         */
        const val TYPE_SINGLE_BUTTON = 1
        const val TYPE_TWO_BUTTONS = 2
        const val TYPE_THREE_BUTTONS = 3

        /**
         * Default ids reported to AlertButtonListener when no custom id is set through the
         * Builder.
         */
        const val BUTTON_TYPE_POSITIVE = 0
        const val BUTTON_TYPE_NEUTRAL = 1
        const val BUTTON_TYPE_NEGATIVE = 2

        /**
         * Zero marks "not set" for request ids and string or drawable resource ids. Because of
         * that, resource id 0 can never be used as real content.
         */
        const val NONE_REQUEST_ID = 0
        const val NONE_RESOURCE_ID = 0
        /**
         * -1 marks "no custom button id". It is replaced by the matching BUTTON_TYPE_ value, so a
         * custom id of -1 can never reach the listener.
         */
        const val NONE_BUTTON_ID = -1

        const val HTML_NEW_LINE = "<br/>"
        const val PLAIN_NEW_LINE = "\n"

        /**
         * Default style config name passed to requireConfigStyle when the Builder did not call
         * style().
         */
        const val STYLE_CONFIG_TYPE = "alert:alert_"
        const val STYLE_ALERT_ROOT = "view:alert_content"
        const val STYLE_WEBVIEW_ROOT = "view:webview_content"
        const val STYLE_ALERT_TITLE = "label:alert_title"
        const val STYLE_ALERT_WEB_TITLE = "label:alert_web_title"
        const val STYLE_ALERT_ERROR = "label:alert_error"
        const val STYLE_ALERT_MESSAGE = "label:alert_message"
        const val STYLE_ALERT_TEXT_FIELD = "textfield:text_field"
        const val STYLE_ALERT_PROGRESS = "activity_indicator:progress_activity_indicator"
        const val STYLE_POSITIVE_BUTTON = "button:alert_positive_button"
        const val STYLE_NEGATIVE_BUTTON = "button:alert_negative_button"
        const val STYLE_NEUTRAL_BUTTON = "button:alert_neutral_button"
        const val STYLE_ALERT_CHECKBOX = "button:checkbox"

        /**
         * Unlike a plain Builder(), this one starts with URL click listening on. A plain Builder
         * leaves the key unset, and getBoolean then reads it as false.
         */
        @JvmStatic
        fun builder(): Builder = Builder().listenUrlClicks(true)
    }


    /**
     * List of Alert button types.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(value = [TYPE_SINGLE_BUTTON, TYPE_TWO_BUTTONS, TYPE_THREE_BUTTONS])
    annotation class Type

    /**
     * Builds instances of [AlertDialogFragmentSupport]
     */
    class Builder {
        /**
         * Single source of truth for the alert. Each setter overwrites its keys, so the last call
         * for a key wins, and build() hands this same Bundle to the fragment.
         */
        val arguments = Bundle()

        /**
         * Sets alert type which defines how many buttons there should be displayed.
         * @param type one of supported types.
         */
        fun type(@Type type: Int): Builder {
            // A later call to negativeButton* or neutralButton* can raise this value again.
            // Calling type() last overrides them all, for example type(TYPE_SINGLE_BUTTON) after
            // negativeButton() hides the negative button again.
            arguments.putInt(KEY_TYPE, type)
            return this
        }

        /**
         * Sets alert icon from url
         * @param icon icon url
         */
        fun alertIcon(icon: String?): Builder {
            arguments.putString(KEY_ICON, icon)
            return this
        }

        /**
         * Sets alert icon from resource id
         * @param drawableId icon image resource id or 0 not to set the resource.
         */
        fun alertIcon(@DrawableRes drawableId: Int): Builder {
            // initIcon uses this only when no icon url was set, because a url set through the
            // other overload takes priority.
            arguments.putInt(KEY_ICON_RESOURCE_ID, drawableId)
            return this
        }

        /**
         * Sets alert icon gravity.
         * @param gravity gravity value.
         */
        fun alertIconGravity(gravity : Int): Builder {
            // -1 is read as "keep the layout's gravity", so that value can't be applied.
            arguments.putInt(KEY_ICON_GRAVITY_ID, gravity)
            return this
        }

        /**
         * Sets alert title.
         * @param title alert title string or `null` not to set the string.
         */
        fun title(title: String?): Builder {
            // The string and resource overloads each clear the other's key, so only the most
            // recent of the two is used.
            arguments.putString(KEY_TITLE, title)
            arguments.putInt(KEY_TITLE_RESOURCE_ID, NONE_RESOURCE_ID)
            return this
        }

        /**
         * Sets alert title.
         * @param titleResourceId alert title string resource id or 0 not to set the string.
         */
        fun title(@StringRes titleResourceId: Int): Builder {
            arguments.putString(KEY_TITLE, null)
            arguments.putInt(KEY_TITLE_RESOURCE_ID, titleResourceId)
            return this
        }

        /**
         * Sets alert message.
         * @param message message string or `null` not to set the string.
         */
        fun message(message: String?): Builder {
            arguments.putString(KEY_MESSAGE, message)
            arguments.putInt(KEY_MESSAGE_RESOURCE_ID, NONE_RESOURCE_ID)
            return this
        }

        /**
         * Sets alert message.
         * @param messageResourceId message string resource id or 0 not to set the string.
         */
        fun message(@StringRes messageResourceId: Int): Builder {
            arguments.putString(KEY_MESSAGE, null)
            arguments.putInt(KEY_MESSAGE_RESOURCE_ID, messageResourceId)
            return this
        }

        /**
         * Sets web page content url.
         * @param contentUrl url to the web page.
         */
        fun contentUrl(contentUrl: String?): Builder {
            // Clearing the data key keeps the url and the data mutually exclusive. initContent
            // would prefer the url anyway.
            arguments.putString(KEY_CONTENT_URL, contentUrl)
            arguments.putString(KEY_CONTENT_DATA, null) // resetting previous value
            return this
        }

        /**
         * Sets web page content data.
         * @param contentData string with web page content.
         */
        fun contentData(contentData: String?): Builder {
            arguments.putString(KEY_CONTENT_URL, null) // resetting previous value
            arguments.putString(KEY_CONTENT_DATA, contentData)
            return this
        }

        /**
         * Sets web view height.
         * @param height dimension resource id or [WEB_VIEW_INVALID_HEIGHT] for auto height.
         */
        fun webViewContentHeight(@DimenRes height: Int): Builder {
            // Also changes how the pre-draw listener behaves. With a real dimension it fixes the
            // height; with -1 it hides the dialog until the web view has height.
            arguments.putInt(WEB_VIEW_CONTENT_HEIGHT, height)
            return this
        }

        /**
         * Sets message gravity.
         * @param gravity gravity value.
         */
        fun messageGravity(gravity: Int): Builder {
            arguments.putInt(KEY_MESSAGE_GRAVITY, gravity)
            return this
        }

        /**
         * Sets flag to notify alert that url clicks should be sent to parent via listener.
         * @param listenUrlClicks when set to `true` click events will be sent to parent. Otherwise they will be ignored.
         */
        fun listenUrlClicks(listenUrlClicks: Boolean): Builder {
            // When false, links in the message still get the command manager, but the url-template
            // and url click listeners are not attached to the movement method.
            arguments.putBoolean(KEY_LISTEN_URL_CLICKS, listenUrlClicks)
            return this
        }

        /**
         * Sets positive button title.
         * @param positiveButtonTitle title string or `null` not to set the string.
         */
        fun positiveButton(positiveButtonTitle: String?): Builder {
            arguments.putString(KEY_POSITIVE_BUTTON_TITLE, positiveButtonTitle)
            arguments.putInt(KEY_POSITIVE_BUTTON_TITLE_RESOURCE_ID, NONE_RESOURCE_ID)
            return this
        }

        /**
         * Sets positive button title.
         * @param positiveButtonTitleResourceId title string resource id or 0 not to set string.
         */
        fun positiveButton(@StringRes positiveButtonTitleResourceId: Int): Builder {
            arguments.putString(KEY_POSITIVE_BUTTON_TITLE, null)
            arguments.putInt(KEY_POSITIVE_BUTTON_TITLE_RESOURCE_ID, positiveButtonTitleResourceId)
            return this
        }

        /**
         * Sets positive button style ID.
         * @param styleId positive button style ID or `null` not to set the ID.
         */
        fun positiveButtonStyle(styleId: String?): Builder {
            arguments.putString(KEY_POSITIVE_BUTTON_STYLE, styleId)
            return this
        }

        /**
         * Sets positive button ID.
         * @param positiveButtonId positive button ID or [NONE_BUTTON_ID] not to set the ID.
         */
        fun positiveButtonId(positiveButtonId: Int): Builder {
            arguments.putInt(KEY_POSITIVE_BUTTON_ID, positiveButtonId)
            return this
        }

        /**
         * Sets negative button title.
         * @param negativeButtonTitle title string or `null` not to set the string.
         */
        fun negativeButton(negativeButtonTitle: String?): Builder {
            // Raises a single-button alert to two buttons. A three-button alert stays at three,
            // and an unset type counts as single. The same rule repeats in each negative setter.
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) == TYPE_SINGLE_BUTTON) arguments.putInt(KEY_TYPE, TYPE_TWO_BUTTONS)
            arguments.putString(KEY_NEGATIVE_BUTTON_TITLE, negativeButtonTitle)
            arguments.putInt(KEY_NEGATIVE_BUTTON_TITLE_RESOURCE_ID, NONE_RESOURCE_ID)
            return this
        }

        /**
         * Sets negative button title.
         * @param negativeButtonTitleResourceId title string resource id or 0 not to set string.
         */
        fun negativeButton(@StringRes negativeButtonTitleResourceId: Int): Builder {
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) == TYPE_SINGLE_BUTTON) arguments.putInt(KEY_TYPE, TYPE_TWO_BUTTONS)
            arguments.putString(KEY_NEGATIVE_BUTTON_TITLE, null)
            arguments.putInt(KEY_NEGATIVE_BUTTON_TITLE_RESOURCE_ID, negativeButtonTitleResourceId)
            return this
        }

        /**
         * Sets negative button style ID.
         * @param styleId negative button style ID or `null` not to set the ID.
         */
        fun negativeButtonStyle(styleId: String?): Builder {
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) == TYPE_SINGLE_BUTTON) arguments.putInt(KEY_TYPE, TYPE_TWO_BUTTONS)
            arguments.putString(KEY_NEGATIVE_BUTTON_STYLE, styleId)
            return this
        }

        /**
         * Sets negative button ID.
         * @param negativeButtonId negative button ID or [NONE_BUTTON_ID] not to set the ID.
         */
        fun negativeButtonId(negativeButtonId: Int): Builder {
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) == TYPE_SINGLE_BUTTON) arguments.putInt(KEY_TYPE, TYPE_TWO_BUTTONS)
            arguments.putInt(KEY_NEGATIVE_BUTTON_ID, negativeButtonId)
            return this
        }

        /**
         * Sets neutral button title.
         * @param neutralButtonTitle title string or `null` not to set the string.
         */
        fun neutralButton(neutralButtonTitle: String?): Builder {
            // Any other type becomes three buttons, so setting a neutral option always shows all
            // three buttons.
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) != TYPE_THREE_BUTTONS) arguments.putInt(KEY_TYPE, TYPE_THREE_BUTTONS)
            arguments.putString(KEY_NEUTRAL_BUTTON_TITLE, neutralButtonTitle)
            arguments.putInt(KEY_NEUTRAL_BUTTON_TITLE_RESOURCE_ID, NONE_RESOURCE_ID)
            return this
        }

        /**
         * Sets neutral button title.
         * @param neutralButtonTitleResourceId title string resource id or 0 not to set string.
         */
        fun neutralButton(@StringRes neutralButtonTitleResourceId: Int): Builder {
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) != TYPE_THREE_BUTTONS) arguments.putInt(KEY_TYPE, TYPE_THREE_BUTTONS)
            arguments.putString(KEY_NEUTRAL_BUTTON_TITLE, null)
            arguments.putInt(KEY_NEUTRAL_BUTTON_TITLE_RESOURCE_ID, neutralButtonTitleResourceId)
            return this
        }

        /**
         * Sets neutral button style ID.
         * @param styleId neutral button style ID or `null` not to set the ID.
         */
        fun neutralButtonStyle(styleId: String?): Builder {
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) != TYPE_THREE_BUTTONS) arguments.putInt(KEY_TYPE, TYPE_THREE_BUTTONS)
            arguments.putString(KEY_NEUTRAL_BUTTON_STYLE, styleId)
            return this
        }

        /**
         * Sets neutral button ID.
         * @param neutralButtonId neutral button ID or [NONE_BUTTON_ID] not to set the ID.
         */
        fun neutralButtonId(neutralButtonId: Int): Builder {
            if (arguments.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON) != TYPE_THREE_BUTTONS) arguments.putInt(KEY_TYPE, TYPE_THREE_BUTTONS)
            arguments.putInt(KEY_NEUTRAL_BUTTON_ID, neutralButtonId)
            return this
        }

        /**
         * Sets `noButton` style
         */
        fun noButtonStyle(): Builder {
            // Hides the whole button row in initButtons. The click listeners chosen by type are
            // still attached to the hidden buttons.
            arguments.putBoolean(KEY_NO_BUTTON, true)
            return this
        }

        /**
         * Sets checkbox title and value.
         * @param checkboxTitle checkbox title string or `null` not to set the string.
         * @param checkboxValue checkbox value, `true` if checkbox should be marked when alert is displayed. Otherwise `false`.
         */
        fun checkbox(checkboxTitle: String?, checkboxValue: Boolean): Builder {
            // A non-null title shows the checkbox. An empty string still shows it, because only
            // null hides it.
            arguments.putString(KEY_CHECKBOX_TITLE, checkboxTitle)
            arguments.putInt(KEY_CHECKBOX_TITLE_RESOURCE_ID, NONE_RESOURCE_ID)
            arguments.putBoolean(KEY_CHECKBOX_VALUE, checkboxValue)
            return this
        }

        /**
         * Sets checkbox title and value.
         * @param checkboxTitleResourceId checkbox title string resource id or 0 not to set the string.
         * @param checkboxValue checkbox value, `true` if checkbox should be marked when alert is displayed. Otherwise `false`.
         */
        fun checkbox(@StringRes checkboxTitleResourceId: Int, checkboxValue: Boolean): Builder {
            arguments.putString(KEY_CHECKBOX_TITLE, null)
            arguments.putInt(KEY_CHECKBOX_TITLE_RESOURCE_ID, checkboxTitleResourceId)
            arguments.putBoolean(KEY_CHECKBOX_VALUE, checkboxValue)
            return this
        }

        /**
         * Sets checkbox label style id.
         * @param styleId checkbox label style ID or `null` not to set the ID.
         */
        fun checkboxStyle(styleId: String?): Builder {
            arguments.putString(KEY_CHECKBOX_STYLE, styleId)
            return this
        }

        /**
         * Sets `showLoader` flag. If this flag is `true` then loader would be displayed.
         * @param show `true` if loader should be displayed. Otherwise `false`.
         */
        fun showLoader(show: Boolean): Builder {
            arguments.putBoolean(KEY_SHOW_LOADER, show)
            return this
        }

        /**
         * Adds extras to arguments.
         * @param extras extras.
         */
        fun extras(extras: Bundle?): Builder {
            // These extras are passed unchanged to onAlertButtonClicked with every button click.
            arguments.putBundle(KEY_EXTRAS, extras)
            return this
        }

        /**
         * Sets style config type. Only `alert:alert_xxx` string values are supported!<br>
         * If not set then default value "`alert:alert_`" is used.
         * @param styleConfig one of supported style config types.
         */
        fun style(@LobbyCommonStyles.ConfigType styleConfig: String?): Builder {
            // Must name an alert style that requireConfigStyle can resolve. The name is read once,
            // in onCreateView.
            arguments.putString(KEY_STYLE, styleConfig)
            return this
        }

        /**
         * Echoed to every listener callback so one host can tell several alerts apart. Defaults to
         * NONE_REQUEST_ID.
         */
        fun requestId(requestId: Int): Builder {
            arguments.putInt(KEY_REQUEST_ID, requestId)
            return this
        }

        /**
         * Read in onCreateView, where it overrides the constructor value. isAlertSurvivesLogout
         * reports the result.
         */
        fun surviveLogout(surviveLogout: Boolean): Builder {
            arguments.putBoolean(KEY_SURVIVE_LOGOUT, surviveLogout)
            return this
        }

        /**
         * When this is never called, onCreateView treats it as true, so a button click dismisses
         * the alert before the listener is notified.
         */
        fun dismissOnButtonClick(dismiss: Boolean): Builder {
            arguments.putBoolean(KEY_DISMISS_ON_BUTTON_CLICK, dismiss)
            return this
        }

        /**
         * Copied into a new ArrayList, so later changes to the caller's list do not reach the
         * dialog. An empty list hides the recycler view.
         */
        fun setItemsList(items: List<String>): Builder {
            arguments.putStringArrayList(KEY_ITEM_LIST, ArrayList(items))
            return this
        }

        fun setOnItemListClickListener(onItemClickListener: OnItemClickListener<*>?): Builder {
            // Stored with putSerializable, so the listener travels in the arguments. initRecycler
            // reads it back with a safe cast.
            arguments.putSerializable(KEY_ON_ITEM_CLICK_LISTENER, onItemClickListener)
            return this
        }

        /**
         * Only attaches the arguments and shows nothing. The caller still has to add the fragment.
         */
        fun build(): AlertDialogFragmentSupport {
            val dialog = AlertDialogFragmentSupport()
            dialog.arguments = arguments
            return dialog
        }

        /**
         * With a null fragmentManager the dialog is built and returned but never added.
         * commitAllowingStateLoss lets the add happen even after the host has saved its state.
         */
        fun show(fragmentManager: FragmentManager?, tag: String?): AlertDialogFragmentSupport {
            val dialog = build()
            if (fragmentManager != null) {
                val ft = fragmentManager.beginTransaction()
                ft.setReorderingAllowed(true)
                ft.add(dialog, tag)
                ft.commitAllowingStateLoss()
            }
            return dialog
        }

        /**
         * The dismiss callback is kept on the Alert object and not in the arguments Bundle.
         * onDismiss invokes it.
         */
        fun show(fragmentManager: FragmentManager?, tag: String?, dismissAction: (() -> Unit)?) = show(fragmentManager, tag).apply {
            alert.dismissAction = dismissAction
        }

    }

    /**
     * Html.ImageGetter that returns an empty URLDrawable at once, so the text can be laid out,
     * then starts the image load on uiScope to fill it in later. Those loads are cancelled with
     * the scope's children in onPause.
     */
    class ImageLoaderForSpannable(
        val context: Context,
        val uiScope: CoroutineScope,
        val view: TextView
    ) : Html.ImageGetter {

        override fun getDrawable(source: String?): Drawable? {
            val urlDrawable = URLDrawable()
            // Strips backslash-escaped quotes from the source, for example \"img.png\" becomes
            // img.png. A null source gives a placeholder that never loads.
            val fixedUrl = source?.replace("\\\"", "")
            fixedUrl?.let {
                // The coroutine body comes from loadImageForSpannable, which receives the
                // placeholder and the TextView so it can fill in the image.
                uiScope.launch(block = loadImageForSpannable(context, view, it, urlDrawable))
            }
            return urlDrawable
        }
    }

    /**
     * Placeholder drawable whose size and content come from the drawable assigned later. Until
     * that assignment it draws nothing.
     */
    class URLDrawable : BitmapDrawable() {
        /**
         * Assigning null throws on the !! below, so only a loaded drawable may be set.
         */
        var drawable: Drawable? = null
            set(value) {
                field = value
                val intrinsicWidth = value!!.intrinsicWidth
                val intrinsicHeight = value.intrinsicHeight
                value.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                // Both the inner drawable and this wrapper take the intrinsic size. For example, a
                // 64x32 image gives bounds 0,0,64,32, which sizes the span in the text.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

    }

    /**
     * Copied from the arguments in onCreateView and sent with every listener callback.
     */
    private var requestId: Int = NONE_REQUEST_ID

    /**
     * All views below are assigned in onCreateView. onPause, onResume, onSaveInstanceState and
     * onConfigurationChanged read them, so they throw if called before onCreateView.
     */
    private lateinit var contentLayout: FrameLayout
    private lateinit var contentWebView: WebView
    private lateinit var loader: ProgressView
    private lateinit var layoutButtons: LinearLayout
    private lateinit var positiveButton: Button
    private lateinit var neutralButton: Button
    private lateinit var negativeButton: Button
    private lateinit var checkBox: AppCompatCheckBox
    private lateinit var titleTextView: TextView
    private lateinit var iconView: ImageView
    private lateinit var messageTextView: TextView
    private lateinit var messageScrollView: ScrollView
    private lateinit var rvItemsList: RecyclerView

    /**
     * Defaults that apply until the init*Button methods read custom ids from the arguments.
     * onClick maps the clicked view to one of these.
     */
    private var positiveButtonId: Int = BUTTON_TYPE_POSITIVE
    private var neutralButtonId: Int = BUTTON_TYPE_NEUTRAL
    private var negativeButtonId: Int = BUTTON_TYPE_NEGATIVE

    /**
     * Resolved in onActivityCreated. They stay null when neither the parent fragment nor the
     * activity implements the interface, and the matching callbacks are then skipped.
     */
    private var buttonListener: AlertButtonListener? = null
    private var checkBoxListener: AlertCheckBoxListener? = null
    private var urlListener: AlertUrlListener? = null
    private var dismissAction: (() -> Unit)? = null
    /**
     * The field starts false, but onCreateView sets it from the arguments with a default of true.
     */
    private var dismissOnButtonClick: Boolean = false

    /**
     * Shared with the message's CustomMovementMethod. Link commands reach the handlers below only
     * while they are registered, between onResume and onPause.
     */
    private val commandManager = HtcmdCommandManager()
    /**
     * Runs image loads and url-template jobs. onPause cancels its children, so work still running
     * at pause time is dropped.
     */
    private val uiScope: CoroutineScope = getNewUiScope()

    /**
     * Registered under "command". It opens the game named by the "openGame" parameter and then
     * dismisses the alert.
     */
    private val onCommandHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val activity = fragment.fragmentActivity
            val gameCode = command.get("openGame")
            // A missing or blank game code does nothing and keeps the alert open.
            if (gameCode != null && gameCode.isNotBlank()) {
                val analyticsParams = GameLayer.Helper.analyticsParams("Alert message", "bonus_msg")
                // Only GameLauncher and TransitActivity hosts can start the game. With any other
                // host nothing is launched, yet the alert is still dismissed.
                when (activity) {
                    is GameLauncher -> activity.runGameForReal(gameCode, analyticsParams)
                    is TransitActivity -> activity.transitAction(TransitAction.OpenGameTransitAction(gameCode, analyticsParams))
                }
                fragment.dismissFragmentAllowingStateLoss()
            }
        }
    }

    /**
     * Registered under "launchgame". It behaves like onCommandHandler, but reads the game code
     * from the "gamecode" parameter.
     */
    private val onLaunchGameHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val activity = fragment.fragmentActivity
            val gameCode = command.get("gamecode")
            if (gameCode != null && gameCode.isNotBlank()) {
                val analyticsParams = GameLayer.Helper.analyticsParams("Alert message", "bonus_msg")
                when (activity) {
                    is GameLauncher -> activity.runGameForReal(gameCode, analyticsParams)
                    is TransitActivity -> activity.transitAction(TransitAction.OpenGameTransitAction(gameCode, analyticsParams))
                }
                fragment.dismissFragmentAllowingStateLoss()
            }
        }
    }

    /**
     * Attached to the message's movement method only when url listening is on.
     */
    private val urlClickListener = UrlClickListener(this)

    /**
     * Reports the constructor flag, or the arguments value once onCreateView has run.
     */
    fun isAlertSurvivesLogout(): Boolean = surviveLogout

    /**
     * Runs the job that openUrlTemplate builds on the UI scope, with an IO dispatcher and a fresh
     * Job as its context. Without a LobbyApplication nothing runs.
     */
    private fun onUrlTemplateClickListener(template: String?) {
        val lobbyApplication = fragment.fragmentActivity.application as? LobbyApplication
        lobbyApplication?.let {
            uiScope.launch(block = openUrlTemplate(Dispatchers.IO + Job(), Logger, this, lobbyApplication, template))
        }
    }

    /**
     * Passed to GameItemSection so that choosing a game from the list can close the alert.
     */
    private val onDismissClickListener = object : OnAlertDismissClickListener {
        override fun dismissDialog() {
            fragment.dismissFragmentAllowingStateLoss()
        }
    }

    /**
     * Registered under "goToExternalPage". It opens "pageUrl" with the optional title and game
     * code, and leaves the alert open. A missing pageUrl is ignored.
     */
    private val externalPageOpener = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val exUrl = command.get("pageUrl")
            if (exUrl != null) {
                MultipleGamesPlatform
                        .lobby
                        .openExternalPage(
                                fragment.fragmentActivity,
                                exUrl,
                                command.get("title"),
                                command.get("openGame")
                        )
            }
        }
    }

    /**
     * Each listener kind is looked up separately: the parent fragment is checked first and the
     * activity second. For example, a parent that implements only AlertButtonListener still lets
     * the activity supply the checkbox and url listeners.
     */
    fun onActivityCreated(savedInstanceState: Bundle?) {
        val parent = fragment.fragmentParent
        when {
            parent is AlertButtonListener -> buttonListener = parent
            fragment.fragmentActivity is AlertButtonListener -> buttonListener = fragment.fragmentActivity as AlertButtonListener
        }
        when {
            parent is AlertCheckBoxListener -> checkBoxListener = parent
            fragment.fragmentActivity is AlertCheckBoxListener -> checkBoxListener = fragment.fragmentActivity as AlertCheckBoxListener
        }
        when {
            parent is AlertUrlListener -> urlListener = parent
            fragment.fragmentActivity is AlertUrlListener -> urlListener = fragment.fragmentActivity as AlertUrlListener
        }
    }

    /**
     * Only creates a themed Dialog bound to the activity. Its content comes from onCreateView.
     */
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(fragment.fragmentActivity, R.style.Theme_AlertDialog)
    }

    /**
     * Assigned in onCreateView before initContent hands it to DialogSupportChromeClient. Reading
     * it earlier throws IllegalStateException.
     */
    private var popupWebViewContainer: ViewGroup by Delegates.notNull()

    /**
     * Reads every option from the arguments and sets up the views. The order of the init calls
     * matters: the content flag changes the title style, all four presence flags decide the
     * margins, and the buttons need the visibility that initButtons sets.
     */
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The alert cannot be built without arguments, so a fragment created without the Builder
        // fails here.
        val args = fragment.fragmentArguments ?: throw IllegalArgumentException("Required value was null.")

        val middleLayer = (fragment.fragmentActivity.application as LobbyApplication).middleLayer
        val repository = middleLayer.repository
        val common = middleLayer.lobbyRepository.commonStyles

        // An unknown style name makes requireConfigStyle decide the outcome. The default is the
        // base alert style.
        val style = args.getString(KEY_STYLE, STYLE_CONFIG_TYPE).let { common.requireConfigStyle(it) }

        // UI initialization.
        val view = inflater.inflate(R.layout.fragment_alert_dialog, container, false)

        // Back and outside taps can't close the alert, so it closes only through buttons, commands
        // or the host.
        fragment.setFragmentCancelable(false)

        titleTextView = view.findViewById(R.id.title_textview)
        iconView = view.findViewById(R.id.alert_icon)
        messageScrollView = view.findViewById(R.id.message_scrollview)
        messageTextView = view.findViewById(R.id.message_textview)
        contentLayout = view.findViewById(R.id.content_layout)
        contentWebView = view.findViewById(R.id.content_webview)
        positiveButton = view.findViewById(R.id.positive_button)
        neutralButton = view.findViewById(R.id.neutral_button)
        negativeButton = view.findViewById(R.id.negative_button)
        layoutButtons = view.findViewById(R.id.button_layout)
        checkBox = view.findViewById(R.id.checkbox)
        rvItemsList = view.findViewById(R.id.rv_items_list)
        loader = view.findViewById(R.id.loadingView)
        // Must be assigned before initContent runs, because the chrome client is built from this
        // container.
        popupWebViewContainer = view.findViewById(R.id.externalPagePopupWebViewContainer)
        val context: Context = fragment.fragmentActivity
        val resources: Resources = context.resources

        // Arguments initialization.
        requestId = args.getInt(KEY_REQUEST_ID, NONE_REQUEST_ID)
        // Keeps the constructor value when the key is absent.
        surviveLogout = args.getBoolean(KEY_SURVIVE_LOGOUT, surviveLogout)
        dismissOnButtonClick = args.getBoolean(KEY_DISMISS_ON_BUTTON_CLICK, true)

        // positioning and styling UI elements.
        val rootLayout = view.findViewById<View>(R.id.root_layout)
        rootLayout.applyBasicStyle(style.getContentStyle(STYLE_ALERT_ROOT))
        contentLayout.applyBasicStyle(style.getContentStyle(STYLE_WEBVIEW_ROOT))
        // Runs first because initTitle and initMargins both need to know whether web content is
        // shown.
        val hasContent = initContent(args, savedInstanceState)
        val hasTitle = initTitle(args, context, style, hasContent)
        val hasMessage = initMessage(args, context, repository, style, view)
        val hasImage = initIcon(args, iconView)
        initMargins(hasImage, hasTitle, hasMessage, hasContent, resources)
        initCheckBox(args, context, style)
        initButtons(args, context, style)
        initLoader(args, style)
        initRecycler(args, context, middleLayer, style)

        return view
    }

    /**
     * The loader is indeterminate and starts hidden unless showLoader(true) was set.
     */
    private fun initLoader(args: Bundle, style: Style) {
        loader.setIndeterminate(true)
        loader.applyStyle(style.getContentStyle(STYLE_ALERT_PROGRESS))
        loader.visibility = if (!args.getBoolean(KEY_SHOW_LOADER, false)) View.GONE else View.VISIBLE
    }

    /**
     * The type decides which buttons get click listeners and which are hidden. Unless
     * noButtonStyle was set, the buttons are then titled, styled and given ids.
     */
    private fun initButtons(args: Bundle, context: Context, style: Style) {
        val type = args.getInt(KEY_TYPE, TYPE_SINGLE_BUTTON)
        when (type) {
            TYPE_SINGLE_BUTTON -> {
                positiveButton.setOnClickListener(this)
                neutralButton.visibility = View.GONE
                negativeButton.visibility = View.GONE
            }
            TYPE_TWO_BUTTONS -> {
                positiveButton.setOnClickListener(this)
                neutralButton.visibility = View.GONE
                negativeButton.setOnClickListener(this)
            }
            TYPE_THREE_BUTTONS -> {
                positiveButton.setOnClickListener(this)
                neutralButton.setOnClickListener(this)
                negativeButton.setOnClickListener(this)
            }
        }

        if (!args.getBoolean(KEY_NO_BUTTON, false)) {
            initPositiveButton(args, context, type, style)
            // The neutral and negative initializers check visibility, so they skip the buttons
            // this method just hid.
            initNeutralButton(args, context, style)
            initNegativeButton(args, context, style)
        } else {
            layoutButtons.visibility = View.GONE
        }
    }

    /**
     * Shows a horizontal game list when items were given, with the serialized click listener and
     * the dismiss callback passed to GameItemSection. A null or empty list hides the view.
     */
    private fun initRecycler(args: Bundle, context: Context, middleLayer: MiddleLayer, style: Style) {
        val itemList = args.getStringArrayList(KEY_ITEM_LIST)
        val listener = args.getSerializable(KEY_ON_ITEM_CLICK_LISTENER) as? OnItemClickListener<*>
        if (itemList.isNullOrEmpty()) {
            rvItemsList.visibility = View.GONE
        } else {
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val adapter = SectionableRecyclerAdapter(null, null)

            rvItemsList.layoutManager = layoutManager

            adapter.addSection(GameItemSection(context, middleLayer, onDismissClickListener, listener, style, itemList))
            rvItemsList.adapter = adapter
        }
    }

    /**
     * Puts the vertical spacing above the topmost and below the bottommost visible header element.
     * For example, with a title and a message only, the title gets the top margin and the message
     * scroll view the bottom one. With an icon or web content, no bottom margin is set.
     */
    private fun initMargins(hasImage: Boolean, hasTitle: Boolean, hasMessage: Boolean, hasContent: Boolean, resources: Resources) {
        val firstElement: View? = when {
            hasImage -> iconView
            hasTitle -> titleTextView
            hasMessage -> messageScrollView
            else -> null
        }

        val lastElement: View? = when {
            hasImage -> null
            hasContent -> null
            hasMessage -> messageScrollView
            hasTitle -> titleTextView
            else -> null
        }
        val spacing = resources.getDimensionPixelSize(R.dimen.alert_vertical_spacing)
        (firstElement?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = spacing
        (lastElement?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = spacing
    }

    // Content.
    private var dialogWidth = 0

    /**
     * Sets up the web view and returns whether there is web content. When both the url and the
     * data are null, the content area is hidden and false is returned. The settings and chrome
     * client are applied in either case.
     */
    private fun initContent(args: Bundle, savedInstanceState: Bundle?): Boolean {

        contentWebView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        
        contentWebView.settings.allowFileAccess = true
        contentWebView.webChromeClient = DialogSupportChromeClient(popupWebViewContainer)

        val contentUrl = args.getString(KEY_CONTENT_URL)
        val contentData = args.getString(KEY_CONTENT_DATA)
        if (contentUrl != null || contentData != null) {
            contentWebView.setBackgroundColor(Color.TRANSPARENT)
            contentWebView.isScrollbarFadingEnabled = false

            // On recreation the saved WebView state is restored instead of loading the page again.
            // onSaveInstanceState writes that state only when the content is visible.
            if (savedInstanceState == null) {
                when {
                    contentUrl != null -> contentWebView.loadUrl(contentUrl)
                    else -> {
                        // Encoding to base64 keeps characters such as '#' or '%' in the HTML from
                        // being read as URL syntax, which matches the "base64" encoding passed to
                        // loadData.
                        val encodedContent = Base64.encodeToString(contentData?.toByteArray(), Base64.NO_PADDING)
                        contentWebView.loadData(encodedContent, CONTENT_MIME_TYPE_AND_CHARSET, ENCODING_TYPE)
                    }
                }
            } else {
                contentWebView.restoreState(savedInstanceState)
            }

            // The check runs on every layout but records a value only while it is still 0, so a
            // first layout with width 0 is retried on the next one.
            contentWebView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (dialogWidth == 0) {
                    dialogWidth = contentWebView.width
                }
            }

            // Every navigation inside the web content is intercepted and sent to openUrl.
            // Returning true means the WebView itself never follows a link.
            contentWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    openUrl(url, view.context)
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return shouldOverrideUrlLoading(view, request.url.toString())
                }

                // This fires when the new page first becomes visible. It is used to size the
                // container and reveal the dialog.
                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                    showLoadedWebView()
                }
            }

            // Runs before each frame. In auto-height mode it only hides an empty dialog and
            // returns early, so the width correction below applies only when a fixed height
            // resource was given.
            contentWebView.viewTreeObserver.addOnPreDrawListener {
                val heightRes = args.getInt(WEB_VIEW_CONTENT_HEIGHT, WEB_VIEW_INVALID_HEIGHT)
                if (heightRes == WEB_VIEW_INVALID_HEIGHT) {
                    hideEmptyWebView()
                    return@addOnPreDrawListener true
                } else {
                    val height = contentWebView.resources.getDimensionPixelOffset(heightRes)

                    // Both the container and the web view take the resolved height, and only when
                    // it differs, which avoids re-setting the layout params on every frame.
                    if (height != contentWebView.layoutParams.height) {
                        contentLayout.layoutParams = contentLayout.layoutParams.apply {
                            this.height = height
                        }
                        contentWebView.layoutParams = contentWebView.layoutParams.apply {
                            this.height = height
                        }
                    }
                }
                // If the web view has drifted from the recorded width, the width is restored and
                // this draw is cancelled by returning false, so the next pass draws at the
                // corrected size.
                if (dialogWidth != 0 && contentWebView.width != dialogWidth) {
                    (contentWebView.layoutParams as FrameLayout.LayoutParams).width = dialogWidth
                    return@addOnPreDrawListener false
                }

                true
            }
            return true
        }
        contentLayout.visibility = View.GONE
        return false
    }

    /**
     * Applies the optional gravity, then shows the icon from a url, or from a resource, or hides
     * it. Returns whether an icon is shown.
     */
    private fun initIcon(args: Bundle, iconView: ImageView): Boolean {
        val iconGravity = args.getInt(KEY_ICON_GRAVITY_ID, -1)
        if (iconGravity != -1) {
            (iconView.layoutParams as LinearLayout.LayoutParams).gravity = iconGravity
        }

        val icon = args.getString(KEY_ICON)
        return when {
            icon != null -> {
                iconView.setBgImage(icon)
                true
            }
            args.getInt(KEY_ICON_RESOURCE_ID) != NONE_RESOURCE_ID -> {
                iconView.setImageResource(args.getInt(KEY_ICON_RESOURCE_ID))
                true
            }
            else -> {
                iconView.visibility = View.GONE
                false
            }
        }
    }

    /**
     * A title string takes priority over a resource id. A null or empty result hides the title and
     * returns false. Web content alerts use the web title style.
     */
    private fun initTitle(args: Bundle, context: Context, style: Style, hasContent: Boolean): Boolean {
        val title = args.getString(KEY_TITLE) ?: args.getInt(KEY_TITLE_RESOURCE_ID).takeIf { it != NONE_RESOURCE_ID }?.let(context::getString)
        return when {
            !title.isNullOrEmpty() -> {
                val styleKey = if (hasContent) STYLE_ALERT_WEB_TITLE else STYLE_ALERT_TITLE
                titleTextView.applyStyle(style.getContentStyle(styleKey))
                // The title is read as HTML, and the same spanned text serves as its accessibility
                // description.
                AndroidUtils.fromHtml(title).let {
                    titleTextView.text = it
                    titleTextView.contentDescription = it
                }
                true
            }
            else -> {
                titleTextView.visibility = View.GONE
                false
            }
        }
    }

    /**
     * Always installs a movement method that routes link commands through the shared command
     * manager. Then it renders the message as HTML, or collapses the scroll view when there is no
     * message. An empty string still counts as a message.
     */
    private fun initMessage(args: Bundle, context: Context, repository: Repository, style: Style, view: View): Boolean {
        val message = args.getString(KEY_MESSAGE) ?: args.getInt(KEY_MESSAGE_RESOURCE_ID).takeIf { it != NONE_RESOURCE_ID }?.let(context::getString)
        val isListenUrls = args.getBoolean(KEY_LISTEN_URL_CLICKS)
        messageTextView.movementMethod = CustomMovementMethod
            .Builder().apply {
                commandManager = this@Alert.commandManager
                htcmdUrlAdapter = Html5HtcmdConfigUrlAdapter(repository.commandMappingConfig.get())

                if (isListenUrls) {
                    withUrlTemplateClickListener { onUrlTemplateClickListener(it) }
                    urlClickListener = this@Alert.urlClickListener
                }
            }
            .build()

        return when {
            message != null -> {
                val messageStyle = style.getContentStyle(STYLE_ALERT_MESSAGE)

                messageTextView.applyStyle(messageStyle)
                // Plain newlines become <br/> before HTML parsing, because fromHtml would
                // otherwise fold them into spaces.
                messageTextView.text = message
                        .replace(PLAIN_NEW_LINE, HTML_NEW_LINE)
                        .removeExtraSpaceFromMessage()
                        .let {
                            // The !! holds because removeExtraSpaceFromMessage returns non-null
                            // for non-null input. Images in the HTML load through
                            // ImageLoaderForSpannable.
                            AndroidUtils.fromHtml(it!!, ImageLoaderForSpannable(context, uiScope, messageTextView))
                        }

                // Called after the text is set, so the next layout measures the final message.
                checkMessageScrollViewHeightOnLayout(view)

                messageTextView.gravity = args.getInt(KEY_MESSAGE_GRAVITY, Gravity.CENTER)
                true
            }
            else -> {
                messageTextView.visibility = View.GONE
                // Shrinks the scroll view to wrap content and clears its margins, so the hidden
                // message leaves no gap.
                messageScrollView.layoutParams = messageScrollView.layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                (messageScrollView.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0,0,0,0)
                false
            }
        }
    }

    /**
     * Splits on the two-character sequence backslash-n, not on real newlines. It keeps only pieces
     * that are non-empty and do not start with a tab, and joins them with real newlines. For
     * example, a\nb\n\tc written with literal backslashes gives a, newline, b.
     */
    private fun String?.removeExtraSpaceFromMessage(): String? {
        if (this == null || this.isEmpty()) {
            return this
        }

        val linesList = split("\\n")
        if (linesList.isEmpty()) {
            return this
        }

        var result = ""

        linesList.forEach {
            if (it.isNotEmpty() && !it.startsWith("\t")) result += (if (result.isEmpty()) it else "\n$it")
        }

        return result
    }

    /**
     * After a layout pass, lets the message scroll view grow by the part of the text it hides, but
     * no more than the screen height the dialog leaves free.
     */
    private fun checkMessageScrollViewHeightOnLayout(view: View) {
        AndroidUtils.runOnGlobalLayout(view) {
            val textHeight = messageTextView.measuredHeight
            val scrollViewHeight = messageScrollView.measuredHeight
            val textOverlap = textHeight - scrollViewHeight
            // Example: text 900 px, scroll view 600 px, so 300 px are hidden. With a 2000 px
            // screen and a 1500 px dialog, 500 px are free, so the minimum height becomes 900.
            // With only 100 px free it becomes 700.
            val freeHeight = AndroidUtils.getDisplayMetrics(fragment.fragmentActivity).heightPixels - view.measuredHeight

            // Lets the message grow by its hidden part, limited by the free screen height.
            messageScrollView.minimumHeight = scrollViewHeight + min(textOverlap, freeHeight)
        }
    }

    /**
     * Only a null title hides the checkbox. The style key can be overridden through the arguments.
     */
    private fun initCheckBox(args: Bundle, context: Context, style: Style) {
        val title = args.getString(KEY_CHECKBOX_TITLE) ?: args.getInt(KEY_CHECKBOX_TITLE_RESOURCE_ID).takeIf { it != NONE_RESOURCE_ID }?.let(context::getString)
        when {
            title == null -> checkBox.visibility = View.GONE
            else -> {
                val checkboxStyle = style.getContentStyle(args.getString(KEY_CHECKBOX_STYLE, STYLE_ALERT_CHECKBOX))
                checkBox.applyStyle(checkboxStyle)
                checkBox.text = title
                checkBox.isChecked = args.getBoolean(KEY_CHECKBOX_VALUE, false)
                checkBox.visibility = View.VISIBLE
                // The listener is attached after isChecked is set, so the initial value is not
                // reported. Only user changes reach the checkbox listener, with the request id.
                checkBox.setOnCheckedChangeListener { _, isChecked -> checkBoxListener?.onAlertCheckBoxStateChanged(requestId, isChecked) }
            }
        }
    }

    /**
     * The title falls back from a string, to a resource, to a default: "ok" for one button and
     * "yes" otherwise. Resource titles are resolved with getStringForLicenseeSupportedLanguage,
     * unlike those of the other two buttons.
     */
    private fun initPositiveButton(args: Bundle, context: Context, type: Int, style: Style) {
        val title = args.getString(KEY_POSITIVE_BUTTON_TITLE) ?: args.getInt(KEY_POSITIVE_BUTTON_TITLE_RESOURCE_ID)
            .takeIf { it != NONE_RESOURCE_ID }?.let { with(AndroidUtils) { context.getStringForLicenseeSupportedLanguage(it) } }
            ?: with(AndroidUtils) { context.getStringForLicenseeSupportedLanguage(when (type) {
                TYPE_SINGLE_BUTTON -> R.string.ok
                else -> R.string.yes_str
            }) }

        val buttonStyle = style.getContentStyle(args.getString(KEY_POSITIVE_BUTTON_STYLE, STYLE_POSITIVE_BUTTON))
        setCornerRadiusForButton(buttonStyle, style)

        positiveButton.applyButtonFontStyle(buttonStyle)
        buttonStyle?.let {
            // A lone positive button spans the bottom edge, so only its two bottom corners are
            // rounded. With several buttons each corner follows the style, and a null flag counts
            // as not rounded.
            positiveButton.background = createButtonBackgroundDrawable(
                context, it,
                if (type == TYPE_SINGLE_BUTTON) false else it.isRoundLeftTop ?: false,
                if (type == TYPE_SINGLE_BUTTON) false else it.isRoundRightTop ?: false,
                if (type == TYPE_SINGLE_BUTTON) true else it.isRoundRightBottom ?: false,
                if (type == TYPE_SINGLE_BUTTON) true else it.isRoundLeftBottom ?: false)
        }
        positiveButton.text = title
        positiveButton.contentDescription = I18N.getFormatted("LOBBY_CLICK_TO", title)
        positiveButtonId = args.getInt(KEY_POSITIVE_BUTTON_ID, NONE_BUTTON_ID)
        // The sentinel falls back to BUTTON_TYPE_POSITIVE, so a custom id is reported only when
        // one was set.
        if (positiveButtonId == NONE_BUTTON_ID) positiveButtonId = BUTTON_TYPE_POSITIVE
    }

    /**
     * Runs only if initButtons left the neutral button visible. Its background has no rounded
     * corners and its default title is "not now".
     */
    private fun initNeutralButton(args: Bundle, context: Context, style: Style) {
        if (neutralButton.visibility == View.VISIBLE) {
            val title = args.getString(KEY_NEUTRAL_BUTTON_TITLE) ?: args.getInt(KEY_NEUTRAL_BUTTON_TITLE_RESOURCE_ID)
                .takeIf { it != NONE_RESOURCE_ID }?.let(context::getString)
                ?: context.getString(R.string.not_now_str)

            val buttonStyle = style.getContentStyle(args.getString(KEY_NEUTRAL_BUTTON_STYLE, STYLE_NEUTRAL_BUTTON))
            setCornerRadiusForButton(buttonStyle, style)

            neutralButton.applyButtonFontStyle(buttonStyle)
            buttonStyle?.let {
                neutralButton.background = createButtonBackgroundDrawable(context, it, false, false, false, false)
            }
            neutralButton.text = title

            neutralButtonId = args.getInt(KEY_NEUTRAL_BUTTON_ID, NONE_BUTTON_ID)
            if (neutralButtonId == NONE_BUTTON_ID) neutralButtonId = BUTTON_TYPE_NEUTRAL
        }
    }

    /**
     * Runs only for a visible negative button. Unlike the other two, its whole style is applied
     * with applyButtonStyle, and its default title is "no".
     */
    private fun initNegativeButton(args: Bundle, context: Context, style: Style) {
        if (negativeButton.visibility == View.VISIBLE) {
            val title = args.getString(KEY_NEGATIVE_BUTTON_TITLE) ?: args
                .getInt(KEY_NEGATIVE_BUTTON_TITLE_RESOURCE_ID)
                .takeIf { it != NONE_RESOURCE_ID }?.let(context::getString)
                ?: context.getString(R.string.no_str)

            val buttonStyle = style.getContentStyle(args.getString(KEY_NEGATIVE_BUTTON_STYLE, STYLE_NEGATIVE_BUTTON))
            setCornerRadiusForButton(buttonStyle, style)

            negativeButton.applyButtonStyle(buttonStyle)
            negativeButton.text = title
            negativeButton.contentDescription = I18N.getFormatted("LOBBY_CLICK_TO", title)

            negativeButtonId = args.getInt(KEY_NEGATIVE_BUTTON_ID, NONE_BUTTON_ID)
            if (negativeButtonId == NONE_BUTTON_ID) negativeButtonId = BUTTON_TYPE_NEGATIVE
        }
    }

    /**
     * Writes the alert style's corner radius onto the button style before any background is drawn
     * from it, so the buttons follow the alert's corner radius. A null button style is left alone.
     */
    private fun setCornerRadiusForButton(style: Style?, styleConfig: Style) {
        style?.cornerRadius = styleConfig.cornerRadius
    }

    // Event handling.
    override fun onClick(view: View) {
        // Dismissal happens before the listener call, so the listener runs while the alert is
        // already closing.
        if (dismissOnButtonClick) {
            fragment.dismissFragmentAllowingStateLoss()
        }
        // Views other than the three buttons leave this null, so no listener is notified for them.
        var buttonId: Int? = null
        when (view.id) {
            R.id.positive_button -> buttonId = positiveButtonId
            R.id.neutral_button -> buttonId = neutralButtonId
            R.id.negative_button -> buttonId = negativeButtonId
        }
        buttonId?.let {
            // Notifies the listener about the button click.
            buttonListener?.onAlertButtonClicked(requestId, it, fragment.fragmentArguments?.getBundle(KEY_EXTRAS))
        }
    }

    /**
     * Invokes the callback passed to Builder.show(..., dismissAction), if any.
     */
    fun onDismiss(dialog: DialogInterface) {
        dismissAction?.invoke()
    }

    /**
     * Only the view argument is used. It re-runs the height check so the message limit follows the
     * new screen size.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onConfigurationChanged(view: View?, newConfig: Configuration?) {
        if (messageTextView.visibility == View.VISIBLE) {
            view?.let(::checkMessageScrollViewHeightOnLayout)
        }
    }

    /**
     * Unregisters all three command handlers, so message links do nothing while the alert is
     * paused. It also pauses a visible web view and cancels the coroutines still running on the UI
     * scope.
     */
    fun onPause() {
        commandManager.unregisterCommandHandler(onCommandHandler)
        commandManager.unregisterCommandHandler(onLaunchGameHandler)
        commandManager.unregisterCommandHandler(externalPageOpener)
        if (contentWebView.visibility == View.VISIBLE) {
            contentWebView.onPause()
        }
        uiScope.cancelChildren()
    }

    /**
     * Registers the handlers under the command names that link commands use. It must pair with
     * onPause so each handler is registered only while the alert is active.
     */
    fun onResume() {
        commandManager.registerCommandHandler("command", onCommandHandler)
        commandManager.registerCommandHandler("launchgame", onLaunchGameHandler)
        commandManager.registerCommandHandler("goToExternalPage", externalPageOpener)
        if (contentWebView.visibility == View.VISIBLE) {
            contentWebView.onResume()
        }
    }

    /**
     * Saves the web view only when content is shown. initContent restores it when
     * savedInstanceState is not null.
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (contentLayout.visibility == View.VISIBLE) {
            contentWebView.saveState(outState)
        }
    }

    /**
     * Posting lets the web view finish its layout first, so the container copies its final height.
     * Making the fragment view visible reverses hideEmptyWebView.
     */
    private fun showLoadedWebView() {
        // Gives the content layout the loaded web view height and shows the dialog.
        contentLayout.post {
            contentLayout.layoutParams = contentLayout.layoutParams.apply {
                height = contentWebView.height
            }

            fragment.view?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the dialog invisible while the web view is still 0 pixels tall, so an empty frame
     * isn't shown before the page commits.
     */
    private fun hideEmptyWebView() {
        if (contentWebView.height == 0) {
            fragment.view?.visibility = View.INVISIBLE
        }
    }

    /**
     * A link of the message goes to the url listener when there is one, else it opens as the links of the web content do.
     */
    fun onUrlClicked(url: String) {
        urlListener?.onAlertUrlClicked(requestId, url) ?: openUrl(url, fragment.fragmentActivity)
    }

    /**
     * Does nothing unless the fragment is added and not hidden. Urls whose open mode is WebView
     * go, stripped of their open configuration, to an activity's onAlertUrlClicked. All other urls
     * open in the external browser.
     */
    fun openUrl(url: String, context: Context) {
        if (fragment.isAdded() && !fragment.isHidden()) {
            if (Utils.obtainUrlOpenMode(url) == UrlsMapping.OpenMode.WebView) {
                val targetUrl = Utils.cutOpenConfiguration(url)
                // With a BaseActivity host, the target is the button listener's activity when the
                // listener is a BaseFragment, the listener itself when it is a BaseActivity, and
                // the host otherwise. A host that is neither type ignores WebView-mode urls.
                when {
                    fragment.fragmentActivity is BaseActivity -> when {
                        buttonListener is BaseFragment<*, *> -> ((buttonListener as BaseFragment<*, *>).activity as BaseActivity?)!!.onAlertUrlClicked(requestId, targetUrl)
                        buttonListener is BaseActivity -> (buttonListener as BaseActivity).onAlertUrlClicked(requestId, targetUrl)
                        else -> (fragment.fragmentActivity as BaseActivity).onAlertUrlClicked(requestId, targetUrl)
                    }
                    fragment.fragmentActivity is MultipleGamesActivity -> (fragment.fragmentActivity as MultipleGamesActivity).onAlertUrlClicked(requestId, targetUrl)
                }
                return
            }
            // The context may be the web view's context. Statistics are passed to the browser
            // helper only when its activity's application is a LobbyApplication.
            val activity: Activity? = AndroidUtils.getContextActivity(context)
            val application = activity?.application
            val lobbyApplication: LobbyApplication? = if (application is LobbyApplication) application else null
            AndroidUtils.openUrlInExternalBrowser(context, Utils.cutOpenConfiguration(url), simpleStatistics = lobbyApplication?.middleLayer?.statistics)
        }
    }
}
