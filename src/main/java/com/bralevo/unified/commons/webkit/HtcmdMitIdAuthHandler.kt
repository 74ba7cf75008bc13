package com.bralevo.unified.commons.webkit

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.bralevo.unified.commons.ContentOrientationController

/**
 * A page's "mitIdAuth" command during the MitID sign-in: "orientation" fixes the screen's
 * orientation while the sign-in shows, "close" closes the page. The sign-in itself opens in a
 * custom tab, whose redirect comes back to the app; the companion builds the scripts that tell the
 * page when that can't happen.
 */
class HtcmdMitIdAuthHandler(private val callback: Callback) : HtcmdCommandHandler {

    interface Callback {
        fun onCloseWebPage()

        fun onSetContentOrientation(orientationType: ContentOrientationController.OrientationType)
    }

    override fun onCommand(command: Htcmd) {
        command["orientation"]?.let {
            callback.onSetContentOrientation(ContentOrientationController.OrientationType.from(it))
        }
        if (command["close"] == "true") {
            callback.onCloseWebPage()
        }
    }

    companion object {
        private const val REDIRECT_URI = "redirect_uri"

        /** The address the sign-in returns to, from the sign-in URL's "redirect_uri". */
        fun getRedirectUri(url: String): String? = Uri.parse(url).getQueryParameter(REDIRECT_URI)

        /** Whether exactly one app opens the redirect's scheme, so the result comes back to it. */
        fun onlyOneIntentCanHandleScheme(redirectUri: String, context: Context): Boolean =
            context.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse(redirectUri)),
                PackageManager.MATCH_DEFAULT_ONLY
            ).size == 1

        fun makeDefaultErrorJS(): String = makeErrorJS("redirect_not_handled")

        fun makeWasNotCompletedErrorJS(): String = makeErrorJS("was_not_completed")

        private fun makeErrorJS(error: String) = "window.onMitIdAuthResult && window.onMitIdAuthResult({error: '$error'});"
    }
}
