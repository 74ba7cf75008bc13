package com.bralevo.middle.liveagent

import com.bralevo.middle.data.Repository
import com.bralevo.middle.geturls.GetUrls
import okhttp3.OkHttpClient

/** The live-agent chat; nothing calls it yet beyond its creation. */
class LiveAgentChatHelper(
    repository: Repository,
    okHttpClient: OkHttpClient,
    getUrls: GetUrls
)
