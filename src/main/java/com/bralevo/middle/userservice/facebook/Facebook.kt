package com.bralevo.middle.userservice.facebook

import android.app.Activity
import android.content.Intent
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.analytics.Analytics
import kotlinx.coroutines.Deferred

/** Login and registration with a Facebook account. */
interface Facebook {
    class FacebookLoginResult(val username: String, val password: String)

    fun init()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    suspend fun doRegistration(activity: Activity): FacebookLoginResult

    fun doAuthentication(activity: Activity): Deferred<FacebookLoginResult>

    companion object {
        /** The sign-in for the Facebook app [appId]; [FacebookSignIn] stands in for the service. */
        fun getInstance(appId: String, analytics: Analytics, middleLayer: IMiddleLayer): Facebook? =
            FacebookSignIn(appId)
    }
}
