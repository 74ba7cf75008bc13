package com.bralevo.unified.dialogs

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment that looks its views up as an activity does.
 */
abstract class BaseDialogFragment : DialogFragment() {

    fun <T : View> findViewById(@IdRes id: Int): T = requireView().findViewById(id)
}
