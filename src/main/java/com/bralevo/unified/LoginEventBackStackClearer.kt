/*
 * On any login event, clears the activity's navigation back stack using the saved state bundle
 * captured at construction. The event itself is not read.
 */
package com.bralevo.unified

import android.os.Bundle
import com.bralevo.middle.userservice.LoginEvent

internal class LoginEventBackStackClearer(
    private val activity: MainActivity,
    private val savedInstanceState: Bundle?
) : (LoginEvent) -> Unit {
    override fun invoke(event: LoginEvent) {
        activity.navigationStrategy.clearBackStack(savedInstanceState)
    }
}
