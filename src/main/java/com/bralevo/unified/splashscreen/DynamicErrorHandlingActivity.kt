package com.bralevo.unified.splashscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Button
import android.widget.TextView
import com.bralevo.app.AppStateAwareActivity
import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.unified.R

/**
 * The screen that replaces the app's screens when the configuration names an error for this build
 * (ERROR_CODE, a DynamicErrorManager.Bet365ErrorCodes name): a forced update opens UPDATE_URL.
 */
class DynamicErrorHandlingActivity : AppStateAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_error)
        val code = intent.getStringExtra("ERROR_CODE")
        val updateUrl = intent.getStringExtra("UPDATE_URL")
        findViewById<TextView>(R.id.error_message).setText(
            if (code == DynamicErrorManager.Bet365ErrorCodes.FORCE_UPDATE.name) R.string.splash_force_update
            else R.string.splash_cannot_connect
        )
        findViewById<Button>(R.id.error_update).apply {
            isEnabled = URLUtil.isValidUrl(updateUrl)
            setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))) }
        }
    }
}
