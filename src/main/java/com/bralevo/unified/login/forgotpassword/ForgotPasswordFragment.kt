/*
 * Runs a forgot-password screen with a username, date-of-birth and email form. When a licensee
 * setting is on, it also shows a second form for restoring a username by email and date of birth.
 * onViewCreated styles the views from the lobby screen config, wires the buttons to the presenter,
 * restores saved state and draws once. Each presenter callback goes through updateViewModel, which
 * overwrites every flag in the parcelable ForgotPasswordViewModel and calls updateView to redraw
 * borders, messages, the loading overlay and the dates from it. Date pickers are child fragments
 * that report back through onDateSelected, keyed by the id of the field that opened them.
 */
package com.bralevo.unified.login.forgotpassword

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.applyTextFieldStyle
import com.bralevo.unified.utils.extentions.setViewBackground
import com.bralevo.unified.utils.extentions.setViewBorderColor
import com.bralevo.unified.view.LoadingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as the presenter's view, as the date picker's listener and as the listener for alert
 * buttons.
 */
class ForgotPasswordFragment : HeaderFragment<ForgotPasswordContract.Presenter, BaseLoginContract.Navigator>(),
    ForgotPasswordContract.View,
    DatePickerFragment.OnDateSelectedListener,
    AlertButtonListener {

    /**
     * Overlay shown while viewModel.isLoading is true; updateView dereferences it with !!, so it
     * must be found before the first redraw.
     */
    private var loadingView: LoadingView? = null
    /**
     * Assigned near the end of onViewCreated, just before the first updateView. updateView,
     * onSaveInstanceState and showDatePickerDialog all read it, so none of them can run earlier.
     */
    private lateinit var viewModel: ForgotPasswordViewModel

    private var userName: EditText? = null
    private var dateOfBirth: EditText? = null
    private var email: EditText? = null
    private var loginExplanationText: TextView? = null
    private var loginErrorText: TextView? = null
    private var nextButton: AppCompatButton? = null

    /**
     * Content styles for this screen come from this config, and onViewCreated dereferences it with
     * !! many times, so the config must exist for STYLE_CONFIG_TYPE.
     */
    private var screenStyle: Style? = null
    /**
     * The per-field styles are kept so setFieldBorder can put the normal border colour back once a
     * field's error clears.
     */
    private var userNameStyle: Style? = null
    private var dateOfBirthStyle: Style? = null
    private var emailStyle: Style? = null
    /**
     * True when a date field had focus at save time. The first focus gain after a restore uses it
     * up without opening the picker.
     */
    private var hasCalendarFocus: Boolean = false

    /**
     * These views are looked up even when restore-username is disabled. updateView dereferences
     * them with !!, so the layout must contain them in both cases.
     */
    private var restoreUsernameEmail: EditText? = null
    private var restoreUsernameDateOfBirth: EditText? = null
    private var restoreUsernameExplanationText:TextView? = null
    private var restoreUsernameErrorText:TextView? = null
    private var restoreUsernameSendButton:AppCompatButton? = null

    /**
     * Only the restore-username success alert id is acted on. Any other id, such as the 62 used
     * for server errors, is ignored.
     */
    override fun onAlertButtonClicked(id: Int, type: Int, extras: Bundle?) {
        when (id) {
            ALERT_ID_SUCCESSFULLY_RESTORE_USERNAME ->{
                presenter!!.successMessageOkClick()
            }
        }
    }

    override val screenName: String get() = "forgot_password"

    /**
     * Same key used to look up screenStyle in onViewCreated.
     */
    override val configType: String get() = STYLE_CONFIG_TYPE

    /**
     * GameInfo comes from the arguments the Builder wrote and is null if none was given.
     * lifecycleScope ties the presenter's coroutines to this fragment's lifecycle.
     */
    override fun createPresenter(savedInstanceState: Bundle?): ForgotPasswordContract.Presenter =
        ForgotPasswordPresenter(
            this, navigator, middle,
            requireArguments().getParcelable<GameInfo>(GAME_KEY),
            lifecycleScope
        )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_forgot_password,
        container, false
    )

    /**
     * with(requireView()) makes the unqualified findViewById calls resolve on the root view. Steps
     * run in a set order: styling and listeners first, then the view model is restored, then
     * updateView runs last because it reads every field set above.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(requireView()) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            // Read before any date listener is attached, so a focus restored with the view does
            // not open the picker again.
            hasCalendarFocus = it.getBoolean(HAS_CALENDAR_FOCUS, false)
        }
        screenStyle = middle.lobbyRepository.commonStyles.getConfigStyle(STYLE_CONFIG_TYPE)
        headerView.setTitleWithMode(I18N.get("LOBBY_FORGOT_PASSWORD_SCREEN_TITLE"))
        headerView.removeMode(32)
        findViewById<ImageView>(R.id.login_logo)?.applyStyle(screenStyle!!.getContentStyle(STYLE_LOGO))
        loginExplanationText = requireView().findViewById(R.id.login_explanation_text)
        loginExplanationText!!.text = I18N.get("LOBBY_LOGIN_ENTER_LOGIN_DETAILS")
        loginExplanationText!!.applyStyle(screenStyle!!.getContentStyle(STYLE_INFO_LABEL))
        loginErrorText = requireView().findViewById(R.id.login_error_text)
        loginErrorText!!.applyStyle(screenStyle!!.getContentStyle(STYLE_INFO_LABEL))
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the config's
        // errorColor must be a valid colour.
        loginErrorText!!.setTextColor(Color.parseColor(screenStyle!!.errorColor))

        userName = requireView().findViewById(R.id.username_field)
        userName!!.hint = I18N.get("LOBBY_LOGIN_TEXT_PLACEHOLDER_LOGIN")
        userNameStyle = screenStyle!!.getContentStyle(STYLE_USERNAME)
        userName!!.applyTextFieldStyle(userNameStyle, userNameStyle)

        // The border is set here only when a username style exists; otherwise the field keeps its
        // layout border until setFieldBorder runs.
        userNameStyle?.let {
            userName!!.setViewBorderColor(R.dimen.login_field_border_size, it.borderColor)
        }

        // Prefills the username passed through newInstance; a null argument leaves the field
        // empty.
        userName!!.setText(requireArguments().getString(USER_NAME_KEY))

        dateOfBirth = requireView().findViewById(R.id.date_of_birth_field)
        dateOfBirth!!.hint = I18N.get("LOBBY_FORGOT_PASSWORD_DATE_OF_BIRTH")
        dateOfBirthStyle = screenStyle!!.getContentStyle(STYLE_DATE_OF_BIRTH)
        dateOfBirth!!.applyTextFieldStyle(dateOfBirthStyle, dateOfBirthStyle)
        dateOfBirthStyle?.let {
            dateOfBirth!!.setViewBorderColor(R.dimen.login_field_border_size, it.borderColor)
        }

        email = requireView().findViewById(R.id.email_field)
        email!!.hint = I18N.get("LOBBY_FORGOT_PASSWORD_EMAIL")
        emailStyle = screenStyle!!.getContentStyle(STYLE_EMAIL)
        email!!.applyTextFieldStyle(emailStyle, emailStyle)
        emailStyle?.let {
            email!!.setViewBorderColor(R.dimen.login_field_border_size, it.borderColor)
        }

        nextButton = findViewById(R.id.next_btn)
        nextButton!!.text = I18N.get("LOBBY_FORGOT_PASSWORD_NEXT")
        nextButton!!.applyButtonStyle(screenStyle!!.getContentStyle(STYLE_NEXT_BUTTON))

        loadingView = findViewById(R.id.login_loading_view)
        // The progress style is optional; without it the loading view keeps its default look.
        val progressStyle = screenStyle!!.getContentStyle("progress:progress_")
        progressStyle?.let { loadingView!!.progressView.applyStyle(it) }

        // The raw text of all three fields goes to the presenter unchanged. Results come back
        // through setProgressIndicator, the show*Error callbacks or showRestoreUsernameSuccess.
        nextButton!!.setOnClickListener {
            presenter!!.submitUserDetails(
                userName!!.text.toString(),
                dateOfBirth!!.text.toString(),
                email!!.text.toString()
            )
        }
        // The date field is filled from the picker, so focusing it or tapping it opens the dialog.
        setDateFieldListeners(dateOfBirth!!)

        restoreUsernameEmail = requireView().findViewById(R.id.restore_username_email_field)
        restoreUsernameDateOfBirth = requireView().findViewById(R.id.restore_username_date_of_birth_field)
        restoreUsernameExplanationText = requireView().findViewById(R.id.restore_username_explanation_text);
        restoreUsernameErrorText = requireView().findViewById(R.id.restore_username_error_text);
        restoreUsernameSendButton = requireView().findViewById(R.id.restore_username_send_btn)

        // Read on every view creation, so a change to the setting shows on the next recreation.
        val restoreUsernameEnabled:Boolean = middle.repository.licenseeSettings.restoreUsername.isEnabled
        val restoreUsernameContainer = findViewById<ViewGroup>(R.id.restore_username_container)

        if(restoreUsernameEnabled){

            restoreUsernameContainer.visibility = View.VISIBLE

            // With both forms on screen, the top explanation is replaced by one for the password
            // part alone.
            loginExplanationText!!.text = I18N.get("LOBBY_RESTORE_PASSWORD_DETAILS")

            restoreUsernameExplanationText!!.text = I18N.get("LOBBY_RESTORE_USERNAME_DETAILS")
            restoreUsernameExplanationText!!.applyStyle(screenStyle!!.getContentStyle(STYLE_INFO_LABEL))
            // Unlike loginErrorText, this error label gets only the error colour and no info-label
            // style.
            restoreUsernameErrorText!!.setTextColor(Color.parseColor(screenStyle!!.errorColor))

            restoreUsernameEmail!!.hint = I18N.get("LOBBY_FORGOT_PASSWORD_EMAIL")
            restoreUsernameEmail!!.applyTextFieldStyle(emailStyle, emailStyle)
            restoreUsernameEmail!!.setViewBorderColor(
                R.dimen.login_field_border_size,
                emailStyle!!.borderColor
            )

            restoreUsernameDateOfBirth!!.hint =  I18N.get("LOBBY_FORGOT_PASSWORD_DATE_OF_BIRTH")
            restoreUsernameDateOfBirth!!.applyTextFieldStyle(dateOfBirthStyle, dateOfBirthStyle)
            restoreUsernameDateOfBirth!!.setViewBorderColor(
                R.dimen.login_field_border_size,
                dateOfBirthStyle!!.borderColor
            )

            restoreUsernameSendButton!!.text = I18N.get("LOBBY_RESTORE_USERNAME_SEND")
            restoreUsernameSendButton!!.applyButtonStyle(screenStyle!!.getContentStyle(STYLE_NEXT_BUTTON))

            val divider = requireView().findViewById<View>(R.id.divider)

            // The divider is coloured only when a separator style exists; otherwise it keeps its
            // layout background.
            if (screenStyle?.getContentStyle("separator:separator_") != null) {
                if (screenStyle?.getContentStyle("separator:separator_") != null) {
                    divider.setViewBackground(screenStyle!!.getContentStyle("separator:separator_")!!.backgroundColor)
                }
            }

            // Same picker behaviour as the main date field, but through onDateSelected it writes
            // restoreUserNameDate instead.
            setDateFieldListeners(restoreUsernameDateOfBirth!!)
            restoreUsernameSendButton!!.setOnClickListener {
                presenter!!.sendRestoreUsernameDetails(
                    restoreUsernameDateOfBirth!!.text.toString(),
                    restoreUsernameEmail!!.text.toString()
                )
            }
        }else{
            restoreUsernameContainer.visibility = View.GONE
        }

        // A saved bundle without a view model falls back to a fresh one, as on a first launch.
        viewModel = if (savedInstanceState != null) {
            savedInstanceState.getParcelable<ForgotPasswordViewModel>(VIEW_MODEL_KEY) ?: ForgotPasswordViewModel()
        } else {
            ForgotPasswordViewModel()
        }
        updateView()
    }

    /**
     * The focus listener opens the picker on the first tap into the field. The click listener
     * covers later taps while the field already has focus. hasCalendarFocus is cleared on any
     * focus gain, so only the first one after a restore is skipped.
     */
    private fun setDateFieldListeners(field: EditText) {
        field.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focus restored after recreation must not reopen the picker
                if (!hasCalendarFocus) {
                    showDatePickerDialog(field)
                }
                hasCalendarFocus = false
            }
        }
        field.setOnClickListener { showDatePickerDialog(field) }
    }

    /**
     * Saves true if either date field has focus. After recreation, the system restoring that focus
     * then does not reopen the picker.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(VIEW_MODEL_KEY, viewModel)
        outState.putBoolean(HAS_CALENDAR_FOCUS,restoreUsernameDateOfBirth!!.hasFocus() || dateOfBirth!!.hasFocus())
    }

    /**
     * Clears every error and message whether loading starts or stops. For example, show = true
     * brings up the overlay and hides the keyboard, and show = false just hides the overlay.
     */
    override fun setProgressIndicator(show: Boolean) {
        updateViewModel(
            isLoading = show,
            restorePasswordError = "",
            isUserNameError = false,
            isDateOfBirthError = false,
            isEmailError = false,
            restoreUsernameError = "",
            isRestoreUsernameEmailError = false,
            isRestoreUsernameDateOfBirthError = false,
            isServerError = false
        )
    }

    /**
     * Marks all three password fields red and sets isServerError, so updateView shows the message
     * in an alert instead of inline. Restore-username errors are cleared.
     */
    override fun showError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = msg,
            isUserNameError = true,
            isDateOfBirthError = true,
            isEmailError = true,
            restoreUsernameError = "",
            isRestoreUsernameEmailError = false,
            isRestoreUsernameDateOfBirthError = false,
            isServerError = true
        )
    }

    /**
     * Shows msg inline under the password form with only the username field in error; all other
     * flags are reset.
     */
    override fun showUserNameError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = msg,
            isUserNameError = true,
            isDateOfBirthError = false,
            isEmailError = false,
            restoreUsernameError = "",
            isRestoreUsernameEmailError = false,
            isRestoreUsernameDateOfBirthError = false,
            isServerError = false
        )
    }

    /**
     * As for the username error, but only the date-of-birth field is outlined.
     */
    override fun showDateOfBirthError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = msg,
            isUserNameError = false,
            isDateOfBirthError = true,
            isEmailError = false,
            restoreUsernameError = "",
            isRestoreUsernameEmailError = false,
            isRestoreUsernameDateOfBirthError = false,
            isServerError = false
        )
    }

    /**
     * As for the username error, but only the email field is outlined.
     */
    override fun showEmailError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = msg,
            isUserNameError = false,
            isDateOfBirthError = false,
            isEmailError = true,
            restoreUsernameError = "",
            isRestoreUsernameEmailError = false,
            isRestoreUsernameDateOfBirthError = false,
            isServerError = false
        )
    }

    /**
     * Shows msg inline under the restore-username form with only its email field red, and clears
     * the password form's error.
     */
    override fun showRestoreUsernameEmailError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = "",
            isUserNameError = false,
            isDateOfBirthError = false,
            isEmailError = false,
            restoreUsernameError = msg,
            isRestoreUsernameEmailError = true,
            isRestoreUsernameDateOfBirthError = false,
            isServerError = false
        )
    }

    /**
     * Same as the restore email error, but only the restore date-of-birth field is outlined.
     */
    override fun showRestoreUsernameDateOfBirthError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = "",
            isUserNameError = false,
            isDateOfBirthError = false,
            isEmailError = false,
            restoreUsernameError = msg,
            isRestoreUsernameEmailError = false,
            isRestoreUsernameDateOfBirthError = true,
            isServerError = false
        )
    }

    /**
     * Both restore-username fields are marked red with a single shared message.
     */
    override fun showRestoreUsernameError(msg: String) {
        updateViewModel(
            isLoading = false,
            restorePasswordError = "",
            isUserNameError = false,
            isDateOfBirthError = false,
            isEmailError = false,
            restoreUsernameError = msg,
            isRestoreUsernameEmailError = true,
            isRestoreUsernameDateOfBirthError = true,
            isServerError = false
        )
    }

    /**
     * Uses ALERT_ID_SUCCESSFULLY_RESTORE_USERNAME, the id that onAlertButtonClicked matches to
     * pass the OK tap to the presenter.
     */
    override fun showRestoreUsernameSuccess(msg: String) {
        Alert.builder()
            .requestId(ALERT_ID_SUCCESSFULLY_RESTORE_USERNAME)
            .message(msg)
            .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
            .show(childFragmentManager, null)

        // Hides the overlay directly and leaves viewModel.isLoading unchanged, so the next
        // updateView follows the model again.
        loadingView!!.visibility = View.GONE

    }

    /**
     * Each date field opens on its own stored date. The field id is passed to the picker so
     * onDateSelected can tell which form the result belongs to.
     */
    private fun showDatePickerDialog(field: EditText) {
        val initialDate = if (field.id == restoreUsernameDateOfBirth?.id) viewModel.restoreUserNameDate else viewModel.date
        val datePickerFragment = DatePickerFragment.newInstance(field.id, initialDate)
        datePickerFragment.show(childFragmentManager, "datePicker")
        AndroidUtils.hideKeyboard(field)
    }

    /**
     * Routes by field id. Ids that match neither date field are ignored. A null date clears the
     * stored date, but setDateOfBirth then leaves the field text unchanged.
     */
    override fun onDateSelected(@IdRes fieldId: Int, date: Date?) {
        if (fieldId == dateOfBirth!!.id) {
            viewModel.date = date
            setDateOfBirth(viewModel.date,dateOfBirth)
            // After a main-form date is picked, the keyboard moves to the email field, the next
            // input in that form.
            AndroidUtils.showKeyboard(email)
        }else{
            if (fieldId == restoreUsernameDateOfBirth!!.id) {
                viewModel.restoreUserNameDate = date
                setDateOfBirth(viewModel.restoreUserNameDate,restoreUsernameDateOfBirth)
                AndroidUtils.hideKeyboard(restoreUsernameDateOfBirth)
            }
        }
    }

    /**
     * Every flag must be given on each call, so any earlier error state is fully overwritten
     * before the redraw.
     */
    private fun updateViewModel(
        isLoading: Boolean,
        restorePasswordError: String?,
        isUserNameError: Boolean,
        isDateOfBirthError: Boolean,
        isEmailError: Boolean,
        restoreUsernameError: String?,
        isRestoreUsernameEmailError: Boolean,
        isRestoreUsernameDateOfBirthError: Boolean,
        isServerError: Boolean
    ) {
        viewModel.isLoading = isLoading
        viewModel.restorePasswordError = restorePasswordError
        viewModel.isUserNameError = isUserNameError
        viewModel.isDateOfBirthError = isDateOfBirthError
        viewModel.isEmailError = isEmailError
        viewModel.restoreUsernameError = restoreUsernameError
        viewModel.isRestoreUsernameEmailError = isRestoreUsernameEmailError
        viewModel.isRestoreUsernameDateOfBirthError = isRestoreUsernameDateOfBirthError
        viewModel.isServerError = isServerError
        updateView()
    }

    private fun updateView() {

        // The progress view always spins, since no progress amount is ever reported.
        loadingView!!.progressView.setIndeterminate(true)
        loadingView!!.visibility = if (viewModel.isLoading) View.VISIBLE else View.GONE
        if (viewModel.isLoading) {
            // Hides the keyboard of whatever view has focus in the activity, so it does not cover
            // the overlay.
            AndroidUtils.hideKeyboard(requireActivity().currentFocus)
        }
        setFieldBorder(userName, viewModel.isUserNameError,userNameStyle)
        setFieldBorder(dateOfBirth, viewModel.isDateOfBirthError,dateOfBirthStyle)
        setFieldBorder(email, viewModel.isEmailError,emailStyle)
        // A server error is shown once as an alert in parentFragmentManager, with no inline text.
        // The flag and message are then cleared, so later redraws, including the one after a
        // recreation, do not show the alert again.
        if (viewModel.isServerError) {
            loginErrorText!!.visibility = View.GONE
            loginExplanationText!!.visibility = View.VISIBLE
            Alert.builder()
                .requestId(62)
                .message(viewModel.restorePasswordError)
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                .show(parentFragmentManager, null)
            viewModel.isServerError = false
            viewModel.restorePasswordError = ""
        } else {
            // The message passes through fromHtml, so it may contain markup. When it is empty, the
            // explanation text shows in its place, and the reverse when it is not.
            loginErrorText!!.text = AndroidUtils.fromHtml(viewModel.restorePasswordError)
            loginErrorText!!.visibility =
                if (viewModel.restorePasswordError.isNullOrEmpty()) View.GONE else View.VISIBLE
            loginExplanationText!!.visibility =
                if (viewModel.restorePasswordError.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        // Rewrites the field from the model on each redraw; a null date leaves whatever text is
        // already there.
        setDateOfBirth(viewModel.date, dateOfBirth)

        setFieldBorder(restoreUsernameDateOfBirth, viewModel.isRestoreUsernameDateOfBirthError,dateOfBirthStyle)
        setFieldBorder(restoreUsernameEmail, viewModel.isRestoreUsernameEmailError,emailStyle)
        // The restore-username section is redrawn the same way even when its container is gone,
        // since the views always exist.
        restoreUsernameErrorText!!.text = AndroidUtils.fromHtml(viewModel.restoreUsernameError)
        restoreUsernameErrorText!!.visibility =
            if (viewModel.restoreUsernameError.isNullOrEmpty()) View.GONE else View.VISIBLE
        restoreUsernameExplanationText!!.visibility =
            if (viewModel.restoreUsernameError.isNullOrEmpty()) View.VISIBLE else View.GONE

        setDateOfBirth(viewModel.restoreUserNameDate, restoreUsernameDateOfBirth)
    }

    /**
     * Formats with the fixed pattern yyyy-MM-dd and Locale.US so the digits stay ASCII; for
     * example, 5 March 1990 becomes "1990-03-05". A new formatter is built on each call.
     */
    private fun setDateOfBirth(date: Date?, dateOfBirth: EditText?) {
        date?.let {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            dateOfBirth!!.setText(formatter.format(it))
        }
    }

    /**
     * An error uses the screen's errorColor and raises the field to z 1 so its red border draws
     * above neighbouring views. Without an error, the field's own style colour and z 0 are
     * restored.
     */
    private fun setFieldBorder(field: TextView?, isError: Boolean,style: Style?) {
        field!!.setViewBorderColor(
            R.dimen.login_field_border_size,
            if (isError) screenStyle!!.errorColor else style!!.borderColor
        )
        ViewCompat.setZ(field, if (isError) 1f else 0f)
    }


    override fun onStop() {
        super.onStop()
        // Hides any open keyboard when the screen stops.
        AndroidUtils.hideKeyboard(requireActivity().currentFocus)
    }

    /**
     * Collects the arguments that createPresenter and onViewCreated read back under GAME_KEY and
     * USER_NAME_KEY.
     */
    class Builder : HeaderFragment.Builder<ForgotPasswordFragment>() {
        private var gameInfo: GameInfo? = null
        private var userName: String? = null

        override fun createFragment() = ForgotPasswordFragment()

        /**
         * Null values are written as they are, and readers then get null back.
         */
        override fun setupArgs(args: Bundle) {
            super.setupArgs(args)
            args.putParcelable(GAME_KEY, gameInfo)
            args.putString(USER_NAME_KEY, userName)
        }

        fun withGameInfo(gameInfo: GameInfo?) = apply { this.gameInfo = gameInfo }

        fun withUserName(userName: String?) = apply { this.userName = userName }
    }

    companion object {
        /**
         * Bundle keys for the saved focus flag, the arguments and the saved view model.
         */
        const val HAS_CALENDAR_FOCUS = "has_calendar_focus"
        const val GAME_KEY = "GAME"
        const val USER_NAME_KEY = "userName"
        const val VIEW_MODEL_KEY = "viewModel"
        /**
         * Request id given to the success alert and matched in onAlertButtonClicked.
         */
        const val ALERT_ID_SUCCESSFULLY_RESTORE_USERNAME: Int = 1000

        @LobbyCommonStyles.ConfigType
        const val STYLE_CONFIG_TYPE = "screen_forgot_password:forgot_password"
        const val STYLE_LOGO = "imageview:logo"
        const val STYLE_INFO_LABEL = "label:info_label"
        const val STYLE_USERNAME = "textfield:username"
        const val STYLE_DATE_OF_BIRTH = "textfield:date_of_birth"
        const val STYLE_EMAIL = "textfield:email"
        const val STYLE_NEXT_BUTTON = "button:next_button"

        /**
         * Opens the screen with a back button and no search, carrying the game info and a username
         * to prefill.
         */
        fun newInstance(gameInfo: GameInfo?, userName: String?): ForgotPasswordFragment {
            return Builder()
                .withGameInfo(gameInfo)
                .withUserName(userName)
                .withBack()
                .noSearch()
                .build()
        }
    }
}
