package com.bralevo.unified.dialogs.popupmessages

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.dialogs.CommonDialogsImpl

/**
 * A server's engagement (pop-up) message, its JSON in the arguments under
 * [CommonDialogsImpl.DIALOG_INFO_JSON]; [onCloseListener] hears when it closes.
 */
class EngagementDialogSupport : IEngagementDialogFragment() {

    var onCloseListener: CommonDialogs.OnCloseListener? = null

    private val delegate by lazy {
        EngagementDialogDelegate(this, requireArguments().getString(CommonDialogsImpl.DIALOG_INFO_JSON).orEmpty(), lifecycleScope)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = delegate.onCreateDialog(savedInstanceState)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        delegate.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onPause() {
        delegate.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        delegate.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onCloseListener?.onClose()
    }
}
