package com.bralevo.middle.features.ratemyapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bralevo.middle.data.Repository
import com.bralevo.unified.commons.dialogs.CommonDialogs

/**
 * Answers the rate-the-app alert: its positive button (107) opens the app's store page. Either
 * answer is kept, so the player is not asked again.
 */
class RateMyAppController(
    commonDialogs: CommonDialogs,
    private val context: Context,
    repository: Repository
) {

    private val preferences = context.getSharedPreferences("rate_my_app", Context.MODE_PRIVATE)

    val isAnswered: Boolean get() = preferences.getBoolean(ANSWERED, false)

    fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        preferences.edit().putBoolean(ANSWERED, true).apply()
        if (buttonType == BUTTON_POSITIVE) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private companion object {
        const val ANSWERED = "answered"
        const val BUTTON_POSITIVE = 107
    }
}
