package com.bralevo.unified.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter

/**
 * The user's settings, kept by the app: sounds, game updates on Wi-Fi only, left-handed controls and,
 * where the device and the licensee allow it, the login by fingerprint (turning it off forgets the
 * stored credentials). Links to the about screen.
 */
class SettingsFragment : HeaderFragment<HeaderPresenter<SettingsFragment, SettingsContract.MenuActionHandler>, SettingsContract.MenuActionHandler>() {

    override val configType: String
        get() = "screen_settings:settings"

    override val screenName: String
        get() = "settings"

    override fun createPresenter(savedInstanceState: Bundle?) =
        HeaderPresenter<SettingsFragment, SettingsContract.MenuActionHandler>(this, activity as? SettingsContract.MenuActionHandler)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_SETTINGS_SCREEN_TITLE"))
        val settings = middle.settings
        bind(view, R.id.sound_switch, "LOBBY_SETTINGS_SOUNDS", settings.isSoundEnabled) { settings.isSoundEnabled = it }
        bind(view, R.id.wifi_only_switch, "LOBBY_SETTINGS_WIFI_ONLY", settings.isWifiUpdateOnly) { settings.isWifiUpdateOnly = it }
        bind(view, R.id.left_handed_switch, "LOBBY_SETTINGS_LEFT_HANDED", settings.isLeftHanded) { settings.isLeftHanded = it }
        val fingerprintLogin = middle.fingerprintLogin
        val fingerprint = bind(view, R.id.fingerprint_switch, "LOBBY_SETTINGS_FINGERPRINT", settings.isFingerprintEnabled) {
            if (it) fingerprintLogin.setFingerprintLoginAvailableIfConditionsSatisfied() else fingerprintLogin.clearCredentials()
        }
        fingerprint.visibility = if (fingerprintLogin.shouldOfferFingerprint() && settings.hasCredentialsForFingerprint) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.about_btn).apply {
            text = I18N.get("LOBBY_ABOUT_SCREEN_TITLE")
            setOnClickListener { navigator.showAboutScreen() }
        }
    }

    private fun bind(view: View, id: Int, textKey: String, checked: Boolean, onChange: (Boolean) -> Unit): CompoundButton =
        view.findViewById<CompoundButton>(id).apply {
            text = I18N.get(textKey)
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        }

    class Builder : HeaderFragment.Builder<SettingsFragment>() {
        override fun createFragment() = SettingsFragment()
    }

    companion object {
        fun newInstance(): SettingsFragment = Builder().withBack().noSearch().build()
    }
}
