package com.bralevo.middle.chat

import android.content.Context
import com.bralevo.middle.data.Repository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.userservice.UserService
import okhttp3.OkHttpClient

class ChatImpl(
    context: Context,
    repository: Repository,
    getUrls: GetUrls,
    userService: UserService,
    okHttpClient: OkHttpClient
) : Chat
