/*
 * A dialog that shows a session time-limit message with an exit button and, when allowed, a
 * spinner of extension times plus an extend button. The companion's show builds the fragment, sets
 * the listener directly on the instance and packs the other inputs into arguments. onCreate reads
 * them back. onViewCreated binds the views, click handlers and spinner adapter, then calls
 * applyStyle. Either button dismisses the dialog and reports to the listener, through goToLobby or
 * extend.
 */
package com.bralevo.unified.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.DialogType
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.HintAdapter
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applySpinnerStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.createButtonBackgroundDrawable

class TimeLimitDialog : BaseDialogFragment() {

    /**
     * Only show assigns this, so it lives on the instance alone; when it is null, each click calls
     * Logger.e() instead of notifying.
     */
    private var listener: CommonDialogs.TimeLimitDialogListener? = null
    private var screenStyle: Style? = null
    private var sharedStyle: Style? = null

    private var messageTextView: TextView? = null
    private var toLobbyButton: Button? = null
    private var expiredButton: Button? = null
    private var spinner: Spinner? = null

    private var message: String? = null
    private var times: List<String>? = null
    private var displayType: DialogType? = null
    private var showExtendButton: Boolean = false
    private var spinnerEnabled: Boolean = false

    /**
     * Dismisses before notifying, so the dialog closes even when no listener is set.
     */
    internal var toLobbyClick: View.OnClickListener = View.OnClickListener {
        dismissAllowingStateLoss()
        listener?.goToLobby() ?: Logger.e()
    }
    internal var extendClick: View.OnClickListener = View.OnClickListener {
        // Needs onViewCreated to have run, because spinner!! throws while the view is unbound.
        val extendTime = spinner!!.selectedItem as String
        // The selected item is "<number> <minutes label>"; strip the label to get the number
        val minutes = extendTime.replace(" ${activity?.getString(R.string.com_pt_sky_exit_minutes)}", "").toInt()
        // For a selected item of "15" followed by a space and the minutes label, minutes is 15;
        // text of any other shape makes toInt throw NumberFormatException.
        listener?.extend(minutes) ?: Logger.e()
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so the listener field, across configuration changes, since the
        // listener is not stored in the arguments.
        retainInstance = true
        message = arguments?.getString(MESSAGE)
        times = arguments?.getStringArrayList(TIMES)
        // valueOf needs the exact name of a DialogType constant and throws
        // IllegalArgumentException for any other string, including the fallback used when the
        // argument is missing.
        displayType = DialogType.valueOf(arguments?.getString(DISPLAY_TYPE) ?: "")
        // Throws if arguments is null, so the fragment must be created through show.
        showExtendButton = arguments?.getBoolean(SHOW_EXTEND_BUTTON)!!
        // With one time or none the spinner stays visible but cannot be changed; it is enabled
        // only when there is a real choice.
        spinnerEnabled = times!!.size > 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.time_limit_pop_up_widget, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws unless the host activity exists and its application is a
        // LobbyApplication.
        val commonStyles = (activity?.application as LobbyApplication).middleLayer.lobbyRepository.commonStyles
        screenStyle = commonStyles.getConfigStyle("alert_session_limits_end:time_limit_error_dialog")
        sharedStyle = commonStyles.sharedStyle

        //Get Elements
        messageTextView = findViewById(R.id.popup_text)
        messageTextView?.text = message
        expiredButton = findViewById(R.id.extend_btn)
        toLobbyButton = findViewById(R.id.to_lobby_btn)
        expiredButton?.setOnClickListener(extendClick)
        toLobbyButton?.setOnClickListener(toLobbyClick)
        spinner = findViewById(R.id.spinner_time)
        // Both style lookups use !!, so the style key read above must resolve to a non-null style
        // with these entries.
        val timeArrayAdapter = HintAdapter(
            requireActivity(),
            R.layout.time_limit_spinner_title_item,
            times!!.toTypedArray(),
            screenStyle!!.getContentStyle("label:drop_down_item"),
            screenStyle!!.getContentStyle("button:time_selection_button")
        )
        timeArrayAdapter.hintEnabled = false
        timeArrayAdapter.setDropDownViewResource(R.layout.time_limit_spiner_item)
        spinner?.isEnabled = spinnerEnabled
        spinner?.adapter = timeArrayAdapter
        // Must run last because applyStyle reads the views bound above.
        applyStyle()
    }

    fun applyStyle() {
        expiredButton?.text = I18N.get("GAMEUI_SPAIN_TIME_LIMIT_ERROR_EXTEND")
        // When extending is not offered, the single remaining button reads as a plain
        // acknowledgement rather than a logout.
        toLobbyButton?.text = I18N.get(if (showExtendButton) "LOBBY_MENU_LOGOUT" else "LOBBY_POPUP_OK")
        if (!showExtendButton) {
            spinner?.visibility = View.GONE
            expiredButton?.visibility = View.GONE
        }
        // Button texts and hiding the extend controls are applied above; the following runs only
        // when a screen style exists and differs from the shared style.
        screenStyle?.takeIf { it != sharedStyle }?.apply {
            findViewById<View>(R.id.root_layout).applyBasicStyle(getContentStyle("view:dialog_content"))
            messageTextView?.applyStyle(getContentStyle("label:message"))
            expiredButton?.applyButtonStyle(getContentStyle("button:extend_session_button"))
            toLobbyButton?.applyButtonStyle(getContentStyle("button:exit_to_lobby_button"))
            val spinnerStyle = getContentStyle("button:time_selection_button")
            spinner?.applySpinnerStyle(spinnerStyle!!, spinnerStyle)
            // Texts are set again here because the branch repeats the defaults.
            expiredButton!!.text = I18N.get("GAMEUI_SPAIN_TIME_LIMIT_ERROR_EXTEND")
            toLobbyButton!!.text = I18N.get("LOBBY_MENU_LOGOUT")
            // For showExtendButton false, the exit button ends with the "LOBBY_POPUP_OK" text and
            // the extend-session style; otherwise it keeps the logout text and the exit style.
            if (!showExtendButton) {
                spinner!!.visibility = View.GONE
                expiredButton!!.visibility = View.GONE
                toLobbyButton!!.applyButtonStyle(getContentStyle("button:extend_session_button"))
                toLobbyButton!!.text = I18N.get("LOBBY_POPUP_OK")
            }
            if (!showExtendButton) {
                // The background assignments come after applyButtonStyle. When extending is
                // hidden, the exit button takes the extend-session look with a horizontal
                // gradient. Otherwise, each button gets its own style, and the extend button is
                // built with the four flags false.
                toLobbyButton!!.background = createButtonBackgroundDrawable(requireActivity(),
                    getContentStyle("button:extend_session_button")!!,
                    true, true, true, true,
                    horizontalGradient = true
                )
            } else {
                toLobbyButton!!.background = createButtonBackgroundDrawable(requireActivity(),
                    getContentStyle("button:exit_to_lobby_button")!!,
                    true, true, true, true,
                    horizontalGradient = false
                )
                expiredButton!!.background = createButtonBackgroundDrawable(requireActivity(),
                    getContentStyle("button:extend_session_button")!!,
                    false, false, false, false,
                    horizontalGradient = true
                )
            }
        }
    }

    companion object {
        /**
         * These keys are shared by show and onCreate; changing one side without the other stops
         * the arguments from being read back.
         */
        val MESSAGE: String = "message"
        val TIMES: String = "times"
        val DISPLAY_TYPE: String = "displayType"
        val SHOW_EXTEND_BUTTON: String = "showExtendButton"


        fun show(fragmentManager: FragmentManager, message: String, times: List<String>, displayType: DialogType,
                 showExtendButton: Boolean, listener: CommonDialogs.TimeLimitDialogListener) {
            val timeLimitDialog = TimeLimitDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putString(MESSAGE, message)
                    // Copied into an ArrayList because putStringArrayList accepts only that type.
                    putStringArrayList(TIMES, ArrayList(times))
                    putString(DISPLAY_TYPE, displayType.name)
                    putBoolean(SHOW_EXTEND_BUTTON, showExtendButton)
                }
            }
            val TAG = "timeLimitDialog"
            // The fixed tag means every dialog shown this way shares the same fragment tag.
            timeLimitDialog.show(fragmentManager, TAG)
        }
    }
}
