/*
 * Shows a phone-verification dialog that the user cannot cancel. In it the user types a code, can
 * ask for a resend and can open support, and the result goes back to a suspended caller. The
 * companion's show puts the fragment up on the main thread, then suspends and keeps its
 * continuation in a static field. The cancel handler resumes that continuation with false and the
 * continue handler with true, and each then dismisses the dialog. onViewCreated styles the views,
 * wires the buttons and restores a running resend countdown from saved state. drawProgress and
 * drawDefault switch the code field between the countdown look and the idle or error look.
 */
package com.bralevo.unified.dialogs.phoneverification

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.UrlsMapping
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.applyTextFieldStyle
import com.bralevo.unified.view.TimerProgressView
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneVerificationProgressDialog : DialogFragment() {

	/**
	 * Lazy, so the activity is first looked up when the dialog is set up or a button is tapped, by
	 * which time the fragment is attached and requireActivity does not throw.
	 */
	val middleLayer: MiddleLayer by lazy { (requireActivity().application as LobbyApplication).middleLayer }
	lateinit var screenStyle: Style

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return Dialog(requireActivity(), R.style.Theme_AlertDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
			inflater.inflate(R.layout.dialog_phone_verification, container, false)

	/**
	 * Stores the countdown's remaining time and progress so a recreated dialog can resume it; when
	 * there is no view, nothing is stored and no countdown is restored.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		view?.findViewById<TimerProgressView>(R.id.progress)?.let {
			outState.putInt(KEY_TIME_DIFF, it.getTimeDiff().toInt())
			outState.putInt(KEY_TIME_PROGRESS, it.getProgress())
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Back press and outside taps do nothing, so the dialog only closes through continue,
		// cancel or the companion's hide.
		isCancelable = false
		// The child styles below are looked up from this one by "kind:name" keys, and each lookup
		// may return null.
		screenStyle = middleLayer.repository.commonStyles.requireConfigStyle("alert_phone_verification:alert_phone_verification_")
		with(view) {
			applyBasicStyle(screenStyle)
			findViewById<TextView>(R.id.text_title).applyStyle(screenStyle.getContentStyle("label:title"))
			findViewById<TextView>(R.id.text_description).applyStyle(screenStyle.getContentStyle("label:text"))
			findViewById<TextView>(R.id.text_description_2).applyButtonStyle(screenStyle.getContentStyle("textview:additional_text"))
			findViewById<TextView>(R.id.text_error).applyButtonStyle(screenStyle.getContentStyle("label:hint"))
			findViewById<TextView>(R.id.button_cancel).applyButtonStyle(screenStyle.getContentStyle("button:button_cancel"))
			findViewById<TextView>(R.id.button_support).applyButtonStyle(screenStyle.getContentStyle("button:button_contact"))
			findViewById<TextView>(R.id.button_resend).applyButtonStyle(screenStyle.getContentStyle("button:button_resend"))
			findViewById<TextView>(R.id.button_continue).applyButtonStyle(screenStyle.getContentStyle("button:button_continue"))
			findViewById<View>(R.id.container_progress).applyBackground(screenStyle.getContentStyle("activity_indicator_circle_timer:resend_timer")?.getContentStyle("view:background"))
			findViewById<TimerProgressView>(R.id.progress).applyStyle(screenStyle.getContentStyle("activity_indicator_circle_timer:resend_timer"))

			findViewById<EditText>(R.id.input_code).hint = I18N.get("PHONE_VERIFICATION_ALERT_INPUT_PLACEHOLDER")
			findViewById<TextView>(R.id.button_support).run {
				paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
			}
			val inputCode = findViewById<EditText>(R.id.input_code)
			inputCode.hint = I18N.get("PHONE_VERIFICATION_ALERT_INPUT_PLACEHOLDER")
			findViewById<TextView>(R.id.button_support).run {
				paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
			}

			// The countdown starts at once, before the resend call finishes; a failed resend is
			// only logged and the countdown keeps running.
			findViewById<View>(R.id.button_resend).setOnClickListener {
				drawProgress()
				lifecycleScope.launch {
					try {
						withContext(Dispatchers.IO + Job()) { middleLayer.phoneVerificationHelper.resendCode() }
					} catch (e: Exception) {
						Logger.e(e)
					}
				}
				middleLayer.analytics.sendEvent(Events.just("resend_code_click"))
			}

			// The waiting show call gets false before the dialog is dismissed.
			findViewById<View>(R.id.button_cancel).setOnClickListener {
				resultContinuation.resume(false)
				dismissAllowingStateLoss()
				middleLayer.analytics.sendEvent(Events.just("phone_verification").withPlaceholder("status", "cancel"))
			}

			// The check runs on the IO dispatcher. On success the waiting show call gets true and
			// the dialog closes; any exception shows its message through drawDefault and the
			// dialog stays open for another try.
			findViewById<View>(R.id.button_continue).setOnClickListener {
				// Read the code before the field is cleared below
				val code = inputCode.text.toString()
				lifecycleScope.launch {
					try {
						withContext(Dispatchers.IO + Job()) { middleLayer.phoneVerificationHelper.verifyCode(code) }
						resultContinuation.resume(true)
						dismissAllowingStateLoss()
					} catch (e: Exception) {
						drawDefault(e.message)
					}
				}
				// This runs right after the coroutine is launched, so the field is emptied whether
				// or not the check later succeeds.
				inputCode.text.clear()
			}

			// The view reports milliseconds, which are divided by 1000 before formatting, so 65000
			// is passed on as 65.
			findViewById<TimerProgressView>(R.id.progress).setTimeFormatOutputText {
				middleLayer.phoneVerificationHelper.getTimerFormat(it / 1000)
			}

			// When resending is disabled, the resend button, the timer and the secondary text are
			// hidden from the start.
			if (!middleLayer.phoneVerificationHelper.resetEnabled) {
				findViewById<View>(R.id.button_resend).visibility = View.GONE
				findViewById<View>(R.id.progress).visibility = View.GONE
				findViewById<View>(R.id.text_description_2).visibility = View.GONE
			}

			// The message's "<phone number>" placeholder is swapped for the helper's formatted
			// number.
			if (middleLayer.phoneVerificationHelper.showPhone) {
				findViewById<TextView>(R.id.text_description).text = I18N.get("PHONE_VERIFICATION_ALERT_MESSAGE")
						.replace("<phone number>", middleLayer.phoneVerificationHelper.getFormatCellPhone())
			}

			findViewById<View>(R.id.button_support).setOnClickListener {
				val shouldOpenMode = UrlsMapping.OpenMode.Browser
				middleLayer.analytics.sendEvent(Events.just("contact_support_click"))
				Utils.openUrlWithMode(requireActivity(), middleLayer.getUrls, UrlType.SUPPORT.id,
						middleLayer.repository.licenseeSettings.clientType, shouldOpenMode)
			}

			// The idle state is drawn first. A positive saved remaining time, for example 30000,
			// restarts the countdown with 30000 ms and the saved progress. A missing bundle or key
			// gives -1, so no countdown starts.
			drawDefault()
			if (savedInstanceState?.getInt(KEY_TIME_DIFF, -1) ?: -1 > 0)
				drawProgress(savedInstanceState?.getInt(KEY_TIME_DIFF, -1) ?: -1,
					savedInstanceState?.getInt(KEY_TIME_PROGRESS, 0) ?: 0)
		}
	}

	/**
	 * Resets the code field to its normal style, using the parent's border color, and hides the
	 * error and resend views. It then starts the timer with a deadline of now plus time ms. By
	 * default time is the helper's delay and progress starts at zero.
	 */
	fun drawProgress(time: Int = middleLayer.phoneVerificationHelper.getTimerDelay(), storedProgress: Int = 0) {
		val codeStyle = Style(screenStyle.getContentStyle("textfield:verification_code") ?: Style())
		codeStyle.borderColor = screenStyle.getContentStyle("textfield:verification_code")?.parentStyle?.borderColor
		view?.findViewById<EditText?>(R.id.input_code)?.applyTextFieldStyle(codeStyle, codeStyle)
		view?.findViewById<View?>(R.id.text_error)?.visibility = View.INVISIBLE
		view?.findViewById<View?>(R.id.button_resend)?.visibility = View.GONE
		view?.findViewById<TimerProgressView?>(R.id.progress)?.run {
			visibility = View.VISIBLE
			startTimer(System.currentTimeMillis() + time, storedProgress)
			setListener(object : TimerProgressView.TimerListener {
				override fun onTimerFinish() {
					if (middleLayer.phoneVerificationHelper.resetEnabled) {
						this@PhoneVerificationProgressDialog.view?.findViewById<View?>(R.id.button_resend)?.visibility = View.VISIBLE
					}
					// Inside the listener, visibility belongs to the TimerProgressView received
					// through run, so the finished timer hides itself; resend reappears only when
					// resetting is enabled.
					visibility = View.GONE
				}
			})
		}
	}

	/**
	 * With a message, shows the error text and leaves the copied field style unchanged. Without
	 * one, hides the error and gives the field the parent's border color. In both cases the field
	 * style is then applied.
	 */
	fun drawDefault(errorMessage: String? = null) {
		val codeStyle = Style(screenStyle.getContentStyle("textfield:verification_code") ?: Style())
		view?.findViewById<TextView?>(R.id.text_error)?.run {
			if (errorMessage != null) {
				visibility = View.VISIBLE
				text = errorMessage
			} else {
				val codeErrorStyle = screenStyle.getContentStyle("textfield:verification_code")
				codeStyle.borderColor = codeErrorStyle?.parentStyle?.borderColor
				visibility = View.INVISIBLE
			}
		}
		view?.findViewById<EditText?>(R.id.input_code)?.applyTextFieldStyle(codeStyle, codeStyle)
	}

	companion object {
		const val KEY_TIME_DIFF = "timeDiff"
		const val KEY_TIME_PROGRESS = "timeProgress"

		// Shows the dialog and suspends until the user continues or cancels
		suspend fun show(activity: Activity): Boolean {
			// The dialog appears only for a FragmentActivity; for any other activity nothing is
			// shown, yet the call below still suspends.
			withContext(Dispatchers.Main) {
				if (activity is FragmentActivity) {
					PhoneVerificationProgressDialog().show(activity.supportFragmentManager, "PhoneVerificationProgressDialog")
				}
			}
			// Only one caller can wait at a time, because each show overwrites the shared
			// continuation that the buttons resume.
			return suspendCoroutine { continuation ->
				resultContinuation = continuation
			}
		}

		/**
		 * Finds the dialog by the same tag that show uses and dismisses it even if state was
		 * already saved.
		 */
		fun hide(activity: Activity) {
			if (activity is FragmentActivity) {
				activity.supportFragmentManager.findFragmentByTag("PhoneVerificationProgressDialog")?.let {
					if (it is DialogFragment)
						it.dismissAllowingStateLoss()
				}
			}
		}

		/**
		 * Shared by all instances: show sets it, and the cancel and continue handlers of whichever
		 * dialog is showing resume it.
		 */
		private lateinit var resultContinuation: Continuation<Boolean>
	}
}
