/*
 * Shows a themed loading dialog with an animated loader and an optional title while reconnecting.
 * create packs the title text and the cancelable flag into the fragment arguments. onCreate
 * applies the flag, and onViewCreated styles the layout from the "alert:alert_reconnection" config
 * style and starts the animation.
 */
package com.bralevo.unified.dialogs.connectionDialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyStyle

class ReconnectionDialog: DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required here, so the dialog must be built through create; a missing flag
        // means cancelable.
        isCancelable = requireArguments().getBoolean(RECONNECTION_DIALOG_IS_CANCELABLE, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.Theme_AlertDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_reconnection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val style = (requireActivity().application as LobbyApplication).middleLayer.repository.commonStyles.requireConfigStyle("alert:alert_reconnection")

        // The content style goes on the root view, and the title style on the title label, before
        // any text is set.
        view.applyBasicStyle(style.getContentStyle("view:alert_content"))

        view.findViewById<TextView>(R.id.titleTextView).applyStyle(style.getContentStyle("label:alert_title"))
        // A null text leaves the title's existing text unchanged.
        requireArguments().getString(RECONNECTION_DIALOG_TEXT)?.let { view.findViewById<TextView>(R.id.titleTextView).text = it }

        // Glide loads the raw animation resource into the loader view, scaled to fit inside it.
        Glide
            .with(requireContext())
            .load(R.raw.reconnect_animation)
            .centerInside()
            .into(view.findViewById<ImageView>(R.id.loaderImageView))
    }

    companion object {
        const val RECONNECTION_DIALOG_TEXT = "RECONNECTION_DIALOG_TEXT"
        const val RECONNECTION_DIALOG_IS_CANCELABLE = "RECONNECTION_DIALOG_IS_CANCELABLE"

        /**
         * Values go into arguments rather than fields so they come back when the system recreates
         * the fragment.
         */
        fun create(text: String?, isCancelable: Boolean): ReconnectionDialog {
            return ReconnectionDialog().apply {
                this.arguments = Bundle().apply {
                    putString(RECONNECTION_DIALOG_TEXT, text)
                    putBoolean(RECONNECTION_DIALOG_IS_CANCELABLE, isCancelable)
                }
            }
        }
    }
}
