/*
 * Shows a full-screen dialog that cannot be cancelled by the user, styles its panels from a config
 * style and redraws them from the states a VelveTecViewModel publishes. onViewCreated styles the
 * views, wires the buttons to the ViewModel, creates or reuses that ViewModel with the error text
 * from the arguments, then collects its state flow and the shared close signal in lifecycleScope.
 * A Close state or a signal on closeSubject ends in close(), which may also close the host
 * activity. Fail and CheckStatusChanged switch between the error panel and the status panel.
 */
package com.bralevo.unified.dialogs.velvetec

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setBgImage

import kotlin.properties.Delegates

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Full-screen geolocation-check dialog. It shows a status panel while checking and an error panel
 * with close and retry buttons, all driven by VelveTecViewModel states.
 */
class VelveTecDialog : DialogFragment() {

    /**
     * Both notNull properties throw if read before onViewCreated assigns them. The screen style is
     * assigned first because every styling call and drawFail read it.
     */
    var screenStyle by Delegates.notNull<Style>()
    /**
     * Click handlers read viewModel only when tapped, which happens after onViewCreated has
     * assigned it below.
     */
    var viewModel by Delegates.notNull<VelveTecViewModel>()

    /**
     * The dialog is built on the host activity with R.style.Theme_AlertDialog instead of the
     * default DialogFragment theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireActivity(), R.style.Theme_AlertDialog)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.dialog_velvetec, container, false)

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so the layout is stretched here to fill the screen in both
        // directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back presses and outside taps no longer dismiss the dialog, so it only goes away through
        // close().
        isCancelable = false

        val application = requireActivity().application as LobbyApplication

        screenStyle =
            application.middleLayer.repository.commonStyles.requireConfigStyle("alert_velvetec:alert_velvetec_")

        view.findViewById<View>(R.id.dialogLayout).apply {
            applyBasicStyle(screenStyle)
        }

        view.findViewById<TextView>(R.id.title_text_view)?.apply {
            applyStyle(screenStyle.getContentStyle("label:title"), 1.0f)
        }

        view.findViewById<TextView>(R.id.description_text_view)?.apply {
            applyStyle(screenStyle.getContentStyle("label:text"), 1.0f)
        }

        view.findViewById<View>(R.id.negativeButton)?.apply {
            val contentStyle = screenStyle.getContentStyle("button:button_close")
            // The close button takes the screen's corner radius before styling, and drawFail
            // repeats this when it redraws the error panel.
            contentStyle?.cornerRadius = screenStyle.cornerRadius
            applyButtonStyle(contentStyle)
        }

        view.findViewById<View>(R.id.positiveButton)?.apply {
            val contentStyle = screenStyle.getContentStyle("button:button_retry")
            contentStyle?.cornerRadius = screenStyle.cornerRadius
            applyButtonStyle(contentStyle)
        }

        view.findViewById<View>(R.id.negativeButton).setOnClickListener {
            viewModel.cancel()
        }

        view.findViewById<View>(R.id.positiveButton).setOnClickListener {
            // The helper counts each retried check.
            viewModel.incrementRetryCount()
            viewModel.check()
        }

        // This is null when there are no arguments or no ERRORS entry, which the ViewModel treats
        // like an empty string by starting a check.
        val error = arguments?.getString(ERRORS)

        // The factory runs only when no VelveTecViewModel is stored for this fragment yet. After
        // recreation the stored one is reused, and the error argument is not passed again.
        viewModel = ViewModelProviders.of(
            this,
            object : ViewModelProvider.NewInstanceFactory() {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val application = requireActivity().application as LobbyApplication

                    val velveTecHelper = application.middleLayer.velveTecHelper

                    return VelveTecViewModel(velveTecHelper, error) as T
                }
            }
        )[VelveTecViewModel::class.java]

        // StateFlow hands the current state to a new collector, so a recreated view redraws the
        // last state. onEach runs in lifecycleScope's context.
        viewModel.velveTecUiStateFlow
            .onEach { state ->
                when (state) {
                    is VelveTecUiState.Close -> close(state.failed)
                    is VelveTecUiState.CheckStatusChanged -> drawCheckStatus(screenStyle.getContentStyle(state.status))
                    is VelveTecUiState.Fail -> drawFail(state.message)
                    VelveTecUiState.ShowProgress -> dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
            .onCompletion {
                Logger.d(TAG, "onCompletion", true)
            }
            .catch { Logger.e(TAG, "Error: ${it.message}", true) }
            .launchIn(lifecycleScope)

        // Every dialog instance collects the companion flow, so one signal closes each dialog that
        // is collecting, as a failure.
        closeSubject
            .onEach {
                close(true)
            }
            .onCompletion {
                Logger.d(TAG, "onCompletion", true)
            }
            .catch { Logger.e(TAG, "Error: ${it.message}", true) }
            .launchIn(lifecycleScope)
    }

    /**
     * When failed is true the host activity is also closed: MultipleGamesActivity through
     * closeForce, and ExternalPageActivity after flagging the helper through needCloseGame. Any
     * other activity keeps running. The dialog is dismissed in every case.
     */
    fun close(failed: Boolean) {
        if (failed) {
            when (val activity = requireActivity()) {
                is MultipleGamesActivity -> activity.closeForce()
                is ExternalPageActivity -> {
                    viewModel.needCloseGame()
                    activity.finish()
                }
            }
        }
        // Allowing state loss lets the dismiss run even after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    /**
     * Hides the error panel, shows the status panel and styles it from the given style. A null
     * style is passed on as null to each styling call.
     */
    private fun drawCheckStatus(statusViewStyle: Style?) {
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        view?.findViewById<View>(R.id.dialogLayout)?.visibility = View.GONE

        view?.findViewById<LinearLayout>(R.id.checkStatusLayout)?.apply {
            visibility = View.VISIBLE

            applyBasicStyle(statusViewStyle?.getContentStyle("view:container"))
        }

        view?.findViewById<ImageView>(R.id.checkStatusImageView)?.apply {
            val cotentStyle = statusViewStyle?.getContentStyle("imageview:icon")

            setBgImage(cotentStyle?.imageUrl)
        }

        view?.findViewById<TextView>(R.id.checkStatusTextView)?.apply {
            applyStyle(statusViewStyle?.getContentStyle("label:text"))
        }
    }

    /**
     * Shows the error panel with dimming and the given text, which is empty when the ViewModel's
     * check failed.
     */
    fun drawFail(message: String) {
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        view?.findViewById<View>(R.id.dialogLayout)?.visibility = View.VISIBLE

        view?.findViewById<View>(R.id.checkStatusLayout)?.visibility = View.GONE

        view?.findViewById<AppCompatTextView>(R.id.description_text_view)?.text = message

        view?.findViewById<AppCompatButton>(R.id.negativeButton)?.apply {
            val contentStyle = screenStyle.getContentStyle("button:button_close")
            contentStyle?.cornerRadius = screenStyle.cornerRadius
            applyButtonStyle(contentStyle)
        }

        val application = requireActivity().application as LobbyApplication

        // The retry button follows the helper's retry count: with retryCount 0 it is hidden, and
        // at 1 or more it is visible.
        if (application.middleLayer.velveTecHelper.retryCount > 0) {
            view?.findViewById<View>(R.id.positiveButton)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.positiveButton)?.visibility = View.GONE
        }

        view?.invalidate()
    }

    companion object {
        const val TAG = "VelveTecDialog"
        const val ERRORS = "errors"

        /**
         * A SharedFlow with default settings keeps no replay, so a signal reaches only the dialogs
         * collecting at that moment.
         */
        val closeSubject = MutableSharedFlow<Unit>()

        fun close() {
            closeSubject.onNext(Unit)
        }

        /**
         * Passing the text through arguments keeps it across fragment recreation. A non-empty
         * value opens the dialog straight on the error panel.
         */
        fun getDialog(errors: String): DialogFragment {
            val args = Bundle().apply {
                putString(ERRORS, errors)
            }

            return VelveTecDialog().apply {
                arguments = args
            }
        }
    }
}
