package com.bralevo.middle.userservice.facebook

/** Login and registration with a Facebook account. */
interface Facebook {
    class FacebookLoginResult(val username: String, val password: String)
}
