package com.bralevo.unified.debug

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.BuildConfig
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R

/**
 * What a tester asks of the build: its version and flavor, and the configuration the middle layer
 * loaded (the CMS, its configuration version, the country the player was located in).
 */
class DebugWindow : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val middleLayer = (requireContext().applicationContext as LobbyApplication).middleLayer
        val settings = middleLayer.settings
        val text = listOf(
            "Version" to "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            "Flavor" to BuildConfig.FLAVOR,
            "CMS" to settings.getCustomString("cms"),
            "Config version" to settings.getCustomString("configVersion"),
            "Country" to middleLayer.repository.currentCountryCode,
            "Language" to settings.currentLanguage
        ).joinToString("\n") { (name, value) -> "$name: ${value.orEmpty()}" }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.debug_window_title)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val TAG = "DebugWindow"

        fun show(manager: FragmentManager) {
            if (manager.findFragmentByTag(TAG) == null) {
                DebugWindow().show(manager, TAG)
            }
        }
    }
}
