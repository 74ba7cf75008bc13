package com.bralevo.unified.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.bralevo.app.AppStateAwareActivity
import com.bralevo.unified.R

/**
 * Offers a newer version of the app: the update opens the app's store page; an optional update can
 * be skipped (the result is OK), a forced one can only be left by closing the app (canceled).
 */
class UpdateActivity : AppStateAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        val isForce = intent.getBooleanExtra(EXTRA_IS_FORCE, false)
        findViewById<TextView>(R.id.update_message).setText(
            if (isForce) R.string.splash_force_update else R.string.splash_optional_update
        )
        findViewById<Button>(R.id.update_action).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }
        findViewById<Button>(R.id.update_continue).apply {
            visibility = if (isForce) View.GONE else View.VISIBLE
            setOnClickListener {
                setResult(RESULT_OK)
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(RESULT_CANCELED)
                finish()
            }
        })
    }

    companion object {
        const val EXTRA_IS_FORCE = "is_force"
    }
}
