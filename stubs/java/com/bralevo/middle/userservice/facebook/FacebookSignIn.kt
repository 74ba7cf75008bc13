// Stand-in for the Facebook sign-in service, which this build does not have: it starts no sign-in
// and refuses every login and registration, so the app's error path for a failed sign-in runs.
package com.bralevo.middle.userservice.facebook

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class FacebookSignIn(private val appId: String) : Facebook {

    override fun init() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override suspend fun doRegistration(activity: Activity): Facebook.FacebookLoginResult = throw unavailable()

    override fun doAuthentication(activity: Activity): Deferred<Facebook.FacebookLoginResult> =
        CompletableDeferred<Facebook.FacebookLoginResult>().apply { completeExceptionally(unavailable()) }

    private fun unavailable() = IllegalStateException("Facebook sign-in ($appId) is not available in this build")
}
