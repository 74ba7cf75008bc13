package com.bralevo.unified.dialogs.toaster.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.unified.R
import com.bralevo.unified.dialogs.CommonDialogsImpl
import com.google.gson.Gson

/**
 * The server's toaster messages, one under another in the screen's pop-up container; the arguments
 * hold the first ones (their JSON under [CommonDialogsImpl.DIALOG_INFO_JSON]), [showToaster] adds the
 * later. A tap closes a toaster, and the last one closed takes the fragment away.
 */
class ToasterMessageDialog : Fragment() {

    private lateinit var toasters: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_toaster_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toasters = view.findViewById(R.id.toaster_container)
        arguments?.getStringArrayList(CommonDialogsImpl.DIALOG_INFO_JSON)?.forEach(::showToaster)
    }

    fun showToaster(dialogInfoJson: String) {
        if (!::toasters.isInitialized) {
            // Not drawn yet: the message waits in the arguments, which onViewCreated reads.
            arguments?.getStringArrayList(CommonDialogsImpl.DIALOG_INFO_JSON)?.add(dialogInfoJson)
            return
        }
        val dialogInfo = Gson().fromJson(dialogInfoJson, DialogInfo::class.java)
        val toaster = layoutInflater.inflate(R.layout.view_toaster_message, toasters, false) as TextView
        toaster.text = HtmlCompat.fromHtml(dialogInfo.message.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        toaster.setOnClickListener {
            toasters.removeView(toaster)
            if (toasters.childCount == 0) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
        }
        toasters.addView(toaster)
    }
}
