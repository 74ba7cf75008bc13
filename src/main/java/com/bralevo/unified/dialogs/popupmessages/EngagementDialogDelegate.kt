/*
 * Builds and runs a server-sent engagement popup for a host dialog fragment, which forwards its
 * lifecycle calls here. onCreate parses the JSON into DialogInfo and fetches MiddleLayer, so it
 * must run before every other method that reads those lateinit fields. onViewCreated inflates the
 * matching content stub, applies configured styles, loads the HTML message into a WebView, binds
 * up to three action buttons plus the close button, and builds the accessibility text. Button
 * clicks go through one shared listener, which runs the button's action (game, URL, cashier, game
 * suite map or feature shop), reports the button input to the game service and dismisses the
 * fragment.
 */
package com.bralevo.unified.dialogs.popupmessages

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import androidx.activity.ComponentDialog
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.Gson
import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.game.GameLayer
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.middle.features.toastermessage.json.SubmitInfoJson
import com.bralevo.middle.features.toastermessage.json.Button as ToasterButton
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.ext.addOnBackPressedCallback
import com.bralevo.unified.commons.game.GameLauncher
import com.bralevo.unified.commons.transit.TransitAction
import com.bralevo.unified.commons.transit.TransitActivity
import com.bralevo.unified.commons.webkit.DepositNavigator
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.convertLabelStyleToCss
import com.bralevo.utils.IoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedList
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The host fragment supplies the dialog, the activity and the dismiss call; json is the raw server
 * payload, and lifecycleScope runs the coroutines for actions that fetch URLs.
 */
class EngagementDialogDelegate(val iEngagementDialogFragment: IEngagementDialogFragment, val json: String, val lifecycleScope: LifecycleCoroutineScope) {
    private lateinit var dialogInfo: DialogInfo
    /**
     * Set by createButton to the view bound to a "cancel" entry; stays null if there is none or if
     * no button slot was free.
     */
    private var cancelButton: Button? = null
    private lateinit var middleLayer: MiddleLayer

    /**
     * Shared by every bound button and the close view; each view's tag holds the ToasterButton
     * whose action and buttonInput drive the click.
     */
    private val onClickListener = View.OnClickListener { v ->
        val button = v.tag as ToasterButton?
        if (v.id != R.id.close) {
            val action = button?.action
            when (action?.type) {
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenGameSuiteMap" -> {
                    // The suite-map URL is fetched on the IO dispatcher and opened on Main; the
                    // response is sent after the fetch whether it succeeded, failed or returned a
                    // null URL.
                    lifecycleScope.launch(EmptyCoroutineContext) {
                        withContext(Dispatchers.IO + Job()) {
                            val result =
                                middleLayer.repository.getGameSuiteMapUrl(action?.gameCode)
                            result
                                .onFailure { Logger.w("invalid getGameSuiteMapUrl:$it") }
                                .onSuccess { url ->
                                    withContext(Dispatchers.Main) {
                                        url?.let { openKriseUrl(it) }
                                    }
                                }
                            sendResponseAndDismiss(button?.buttonInput)
                        }
                    }
                    // Returning here keeps the shared sendResponseAndDismiss at the end from
                    // running before the asynchronous work completes, and from running twice.
                    return@OnClickListener
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame" -> {
                    // The game and URL actions run synchronously and then fall through to the
                    // shared response and dismiss below; a missing gameCode or url only logs.
                    action?.gameCode?.let { openGame(it) } ?: Logger.w("invalid gameCode:null")
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl" -> {
                    action?.url?.let { openRawUrl(it, true) } ?: Logger.w("invalid url:null")
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenCashier" -> openDeposit()
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenGameFeatureShop" -> {
                    lifecycleScope.launch(EmptyCoroutineContext) {
                        withContext(Dispatchers.IO + Job()) {
                            // Both outcomes submit the button input and dismiss; on success the
                            // shop URL is opened on Main first.
                            middleLayer.repository.getGameFeatureShopUrl(button?.action?.category)
                                .onFailure {
                                    Logger.w("invalid gameCatgoryUrl:$it")
                                    sendResponseAndDismiss(button?.buttonInput)
                                }
                                .onSuccess {
                                    withContext(Dispatchers.Main) {
                                        openRawUrl(it, true)
                                    }
                                    sendResponseAndDismiss(button?.buttonInput)
                                }
                        }
                    }
                    return@OnClickListener
                }
                else -> {
                }
            }
        }
        // Reached for the synchronous actions, for unknown or missing action types, and for the
        // close view.
        sendResponseAndDismiss(button?.buttonInput)
    }
    /**
     * Looked up from the host fragment on every access and asserted non-null, so it may only be
     * read once the fragment has its dialog.
     */
    private val dialog: Dialog get() = iEngagementDialogFragment.dialog!!
    private val activity get() = iEngagementDialogFragment.fragmentActivity

    /**
     * Builds one accessibility description for the message holder: the plain text of the HTML
     * message, then the content description of each visible button in the order button1, button2,
     * button3, close, each followed by a newline. It depends on createButton having already set
     * visibility and descriptions. Nothing happens if the layout has no message holder.
     */
    private fun talkBackInit(root: View) {
        val messageHolder: View? =
            root.findViewById(R.id.message_holder)
        messageHolder?.let {
            val closeBt: View =
                root.findViewById(R.id.close)
            val button1: Button =
                root.findViewById(R.id.button1)
            val button2: Button =
                root.findViewById(R.id.button2)
            val button3: Button =
                root.findViewById(R.id.button3)

            val talkBackTextSB = StringBuilder()
            @Suppress("DEPRECATION")
            Html.fromHtml(dialogInfo.message)?.let { htmlMsg ->
                if (htmlMsg.isNotEmpty()) {
                    talkBackTextSB.append(htmlMsg)
                }
            }

            if (button1.visibility == View.VISIBLE) {
                if (button1.contentDescription?.isNotEmpty() == true) {
                    talkBackTextSB.append(button1.contentDescription.toString()).append('\n')
                }
            }
            if (button2.visibility == View.VISIBLE) {
                if (button2.contentDescription?.isNotEmpty() == true) {
                    talkBackTextSB.append(button2.contentDescription.toString()).append('\n')
                }
            }
            if (button3.visibility == View.VISIBLE) {
                if (button3.contentDescription?.isNotEmpty() == true) {
                    talkBackTextSB.append(button3.contentDescription.toString()).append('\n')
                }
            }
            if (closeBt.visibility == View.VISIBLE) {
                if (closeBt.contentDescription?.isNotEmpty() == true) {
                    talkBackTextSB.append(closeBt.contentDescription).append('\n')
                }
            }
            // The same text is set as the holder's description and announced immediately, so
            // screen readers read it once when the dialog opens.
            it.contentDescription = talkBackTextSB.toString()
            it.announceForAccessibility(talkBackTextSB.toString())
        }
    }

    /**
     * Every callback except shouldOverrideUrlLoading ignores its event.
     */
    private val vebViewStateListener = object : UnifiedWebViewClient.StateChangedListener {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?,) {
        }

        override fun onPageTimeout() {
        }

        override fun onInterceptRequest() {
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
        }

        // Returning true stops the message WebView from loading the link itself; every link tapped
        // in the message opens through openRawUrl as a non-button navigation.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            openRawUrl(url, false)
            return true
        }
    }

    /**
     * Reads the popup style group from the lobby's common styles and applies per-element styles to
     * the close button, message holder, popup container and button bar, then renders the message
     * into the WebView.
     */
    fun applyViewStyle(root: View) {
        val popupMessageStyle = middleLayer.lobbyRepository.commonStyles.requireConfigStyle(POPUP_MESSAGE_STYLE)
        val closeBt: View? = root.findViewById(R.id.close)
        closeBt?.apply {
            val style = popupMessageStyle.getContentStyle(CLOSE_BUTTON_STYLE)
            applyButtonStyle(style, false)
        }
        root.findViewById<View>(R.id.message_holder).apply {
            val style = popupMessageStyle.getContentStyle(MESSAGE_HOLDER_STYLE)
            applyBasicStyle(style)
        }

        // The popup-view style is applied only in the image-or-text layout, not when both image
        // and message are shown.
        if (dialogInfo.hasImageAndMessage.not()) {
            root.findViewById<View>(R.id.constraint).apply {
                val style = popupMessageStyle.getContentStyle(POPUP_VIEW_STYLE)
                applyBasicStyle(style)
            }
        }

        root.findViewById<View>(R.id.button_background_layout).apply {
            val style = popupMessageStyle.getContentStyle(BUTTON_BAR_STYLE)
            applyBasicStyle(style)
        }

        // With no message text style configured the method returns here, and the message is never
        // loaded into the WebView.
        val messageStyle = popupMessageStyle.getContentStyle(POPUP_MESSAGE_TEXT_STYLE) ?: return
        if (!dialogInfo.message.isNullOrBlank()) {
            val template =
                IoUtils.readStream(root.context.resources.openRawResource(R.raw.engagement_template))
            // The raw template has $style$ and $content$ placeholders; style is substituted first,
            // so any "$style$" text inside the message itself is not replaced.
            val styledTemplate =
                template.replace("\$style\$", root.context.convertLabelStyleToCss(messageStyle, dialogInfo.message!!))
            val messageHtml = styledTemplate.replace("\$content\$", dialogInfo.message!!)
            root.findViewById<WebView>(R.id.textViewWebView)
                .loadDataWithBaseURL(null, messageHtml, "text/html", "utf-8", null)
        }
    }

    /**
     * Maps the server's button list onto the three fixed button views in order. "cancel" and
     * "actionable" entries each take the next free slot, "close" reuses the close view without
     * using a slot, and other types are ignored. Example: [cancel, actionable, close, actionable,
     * actionable] binds button1, button2, close, button3, and the last actionable finds no slot
     * and is dropped. Only bound views become visible and get a tag and the listener.
     */
    private fun createButton(root: View) {
        val buttons = listOf<Button>(
            root.findViewById(R.id.button1),
            root.findViewById(R.id.button2),
            root.findViewById(R.id.button3),
        )
        val buttonList = LinkedList<Button>(buttons)
        val count = dialogInfo.dialogData?.buttons?.size ?: 0
        // Null entries in the button list are skipped without using a slot.
        for (i in 0 until count) {
            val button: com.bralevo.middle.features.toastermessage.json.Button =
                dialogInfo.dialogData?.buttons?.get(i) ?: continue
            val realButton: Button?
            when (button.buttonType) {
                "cancel" -> {
                    // poll returns null when all three slots are taken, so an extra cancel entry
                    // binds nothing.
                    realButton = buttonList.poll()
                    val styleBuilder = middleLayer.lobbyRepository.commonStyles
                        .requireConfigStyle(POPUP_MESSAGE_STYLE)
                        .getContentStyle(POPUP_CANCEL_BUTTON_STYLE)

                    cancelButton = realButton
                    realButton?.apply {
                        // The text is set to a single space right away, and the HTML-rendered
                        // label is set in a posted runnable on the view's queue.
                        this.text = " "
                        post { this.text = Html.fromHtml(button.buttonText) }
                        contentDescription = Html.fromHtml(button.buttonText)
                        applyButtonStyle(styleBuilder, false)
                    }
                }
                "actionable" -> {
                    if (buttonList.isNotEmpty()) {
                        realButton = buttonList.poll()
                        val styleBuilder = middleLayer.lobbyRepository.commonStyles
                            .requireConfigStyle(POPUP_MESSAGE_STYLE)
                            .getContentStyle(POPUP_ACTION_BUTTON_STYLE)

                        // Single-line mode is set only when the text is present and contains no
                        // "<br>" in any case; a null buttonText leaves wrapping as it is.
                        if (button.buttonText?.contains("<br>", true) == false) {
                            realButton?.setSingleLine()
                        }
                        realButton?.apply {
                            applyButtonStyle(styleBuilder, false)
                            this.text = " "
                            post { this.text = Html.fromHtml(button.buttonText) }
                            contentDescription = Html.fromHtml(button.buttonText)
                        }
                    } else {
                        realButton = null
                    }
                }
                "close" -> {
                    // The close view is bound here so it gets this entry's tag, letting a close
                    // click submit the entry's buttonInput.
                    realButton = root.findViewById(R.id.close)
                }
                else -> realButton = null
            }
            realButton?.apply {
                visibility = View.VISIBLE
                tag = button
                setOnClickListener(onClickListener)
            }
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // Must run first: dialogInfo and middleLayer are lateinit and are read by every later
        // step.
        dialogInfo = Gson().fromJson(json, DialogInfo::class.java)
        middleLayer = (activity.application as LobbyApplication).middleLayer
    }

    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ComponentDialog(activity, R.style.Theme_AlertDialog).apply {
            // Back presses on the dialog are passed to the activity's dispatcher instead of being
            // handled by the dialog.
            addOnBackPressedCallback {
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog.setCanceledOnTouchOutside(false)
        // The no-title feature is requested before the layout is inflated and returned.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        val window: Window = dialog.window!!
        val layoutParams: WindowManager.LayoutParams = window.attributes
        // The dialog window is fixed at 320 dp wide, converted to pixels for the activity's screen
        // density.
        layoutParams.width = AndroidUtils.dpToPixels(activity, 320)
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        dialog.window?.attributes = layoutParams
        return inflater.inflate(R.layout.popup_message_layout, container, false)
    }

    fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        // Exactly one content stub is inflated, chosen by the same hasImageAndMessage flag that
        // applyViewStyle checks.
        if (dialogInfo.hasImageAndMessage) {
            root.findViewById<ViewStub>(R.id.image_and_text_content).inflate()
        } else {
            root.findViewById<ViewStub>(R.id.image_or_text_content).inflate()
        }
        applyViewStyle(root)

        val textWebView: WebView = root.findViewById(R.id.textViewWebView)
        // The close view gets the listener here even if no "close" entry exists, so it always
        // dismisses.
        root.findViewById<Button>(R.id.close).setOnClickListener(onClickListener)
        if (!dialogInfo.message.isNullOrBlank()) {
            root.findViewById<View>(R.id.message_holder).visibility = View.VISIBLE
            // A transparent WebView background lets the styled message holder behind it show
            // through.
            textWebView.setBackgroundColor(0x00000000)
        }
        // The image is loaded only when the payload has a non-blank image URL, scaled with
        // fitCenter.
        if (!dialogInfo.dialogData?.imageUrl.isNullOrBlank()) {
            val imageView = root.findViewById<ImageView>(R.id.imageView2)
            imageView.visibility = View.VISIBLE
            GlideImageProvider.ImageLoaderBuilder.forView(imageView)
                .apply { fitCenter = true }
                .path(
                    Uri.parse(dialogInfo.dialogData?.imageUrl)
                )
                .build()
        }

        textWebView.settings.javaScriptEnabled = true
        textWebView.settings.loadWithOverviewMode = true
        textWebView.settings.useWideViewPort = false
        textWebView.settings.domStorageEnabled = true

        // Links in the message are handled by the shared web client, set up from the repository's
        // command mapping config and the licensee's JS-interface setting, with the listener above
        // routing navigations through openRawUrl.
        textWebView.setWebViewClient(
            UnifiedWebViewClient(
                Html5HtcmdConfigUrlAdapter(middleLayer.repository.commandMappingConfig.get()),
                middleLayer.repository.licenseeSettings.isJsInterfaceEnabled
            ).apply {
                listener = vebViewStateListener
            })

        // Buttons are bound before talkBackInit because the accessibility text reads their
        // visibility and content descriptions.
        createButton(root)

        talkBackInit(root)

        /**
         * For user to save json string of Engagement Msg sent by server.
         */
        val saveButton: View = root.findViewById(R.id.debug_save_button)
        saveButton.visibility = View.GONE
        // Stores the raw dialog JSON in private shared preferences under a fixed key.
        saveButton.setOnClickListener{
            val prefs: SharedPreferences = saveButton.context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("engagement_dialog_debug_saved_message", json)
            editor.apply()
            editor.apply()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onConfigurationChanged(newConfig: Configuration) {

    }

    private fun openDeposit() {
        // Opens the cashier through whichever interface the host activity implements; if it
        // implements neither, nothing opens, but the dialog still closes.
        when (val activity = activity) {
            is DepositNavigator -> {
                activity.showDeposit()
            }
            is TransitActivity -> {
                activity.transitAction(TransitAction.OpenDepositTransitAction)
            }
        }
        dismiss()
    }

    private fun openGame(gameCode: String) {
        val activity = activity
        // Live games are detected from the payload's product type and passed on to the launcher.
        val liveGame = dialogInfo.productType == DialogInfo.PRODUCT_TYPE_LIVE
        val params = GameLayer.Helper.analyticsParams(source = "engagement_msg")
        when (activity) {
            is GameLauncher -> {
                activity.runGameForReal(
                    gameCode, params, liveGame
                )
            }
            is TransitActivity -> {
                activity.transitAction(
                    TransitAction.OpenGameTransitAction(
                        gameCode, params, liveGame
                    )
                )
            }
        }
        dismiss()
    }

    /**
     * Hands the URL to Utils.openUrlWithMode; when that calls back with a page to show, it starts
     * ExternalPageActivity for result with request code 257. fromAddClick is true for button
     * actions and false for links tapped in the message.
     */
    private fun openRawUrl(url: String, fromAddClick: Boolean) {
        val activity = activity
        val getUrls = middleLayer.getUrls
        val licenseeSettings = middleLayer.repository.licenseeSettings

        Utils.openUrlWithMode(
            activity, getUrls, url,
            licenseeSettings.clientType
        ) { cashierUrl, _, pageName ->
            val intent = Intent(activity, ExternalPageActivity::class.java)
            intent.putExtra("com.bralevo.unified.url", cashierUrl)
            intent.putExtra(
                "com.bralevo.regulation.LobbyRegulationBarView",
                middleLayer.repository.licenseeSettings.statusBarOnExternalPageFromGame.hideTimeStatusBar
            )
            // The wrapper flag comes from the page URL's isIFrameRequired query parameter and
            // defaults to false when it is absent.
            val useWrapper = Uri.parse(cashierUrl)
                .getBooleanQueryParameter("isIFrameRequired", false)
            intent.putExtra(
                "com.bralevo.unified.usePostMessageWrapper",
                useWrapper
            )
            // Links tapped inside the message ask the external page to skip the visible toaster;
            // button actions do not.
            intent.putExtra(
                "com.bralevo.unified.skipVisibleToaster",
                !fromAddClick
            )
            intent.action = "com.bralevo.unified.externalpage.sample"
            activity.startActivityForResult(intent, 257)
        }
    }

    /**
     * Opens the game suite map URL only when the host activity implements ExternalPageNavigator;
     * otherwise the URL is dropped.
     */
    private fun openKriseUrl(gameSuiteUrl: String) {
        val activity = activity
        if (activity is ExternalPageNavigator) {
            val params = ExternalPageParams(gameSuiteUrl)
            activity.openUrl(params, true)
        }
    }

    private fun dismiss() {
        // The state-loss variant lets the dismiss go ahead even after the host's state has been
        // saved.
        iEngagementDialogFragment.dismissFragmentAllowingStateLoss()
    }

    /**
     * A null input skips the submit, but the dialog is still dismissed; otherwise the dialog ID
     * and input are serialized with Gson and sent through the game service's dialogSubmit.
     */
    private fun sendResponseAndDismiss(input: String?) {
        input?.apply {
            middleLayer.network.networkManager.getServiceImplementation(
                IGameService::class.java
            )
                .dialogSubmit(
                    Gson().toJson(
                        SubmitInfoJson().apply {
                            dialogId = dialogInfo.dialogId
                            this.input = input
                        }
                    )
                )
        }

        dismiss()
    }

    /**
     * Keys used to look up the popup style group and the per-element styles inside it.
     */
    companion object {
        val POPUP_MESSAGE_STYLE = "enhanced_message:popup_message"
        private const val CLOSE_BUTTON_STYLE = "button:close_button"
        private const val MESSAGE_HOLDER_STYLE = "view:text_area_background"
        private const val POPUP_VIEW_STYLE = "view:popup_view"
        private const val BUTTON_BAR_STYLE = "view:buttons_bar_background"
        private const val POPUP_MESSAGE_TEXT_STYLE = "label:popup_message"
        val POPUP_ACTION_BUTTON_STYLE = "button:actionable_button"
        val POPUP_CANCEL_BUTTON_STYLE = "button:cancel_button"
    }
}
