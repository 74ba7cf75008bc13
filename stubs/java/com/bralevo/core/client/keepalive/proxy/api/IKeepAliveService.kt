// Stand-in for the game platform's client service interface IKeepAliveService: the network manager's proxy sends each call as a request.
package com.bralevo.core.client.keepalive.proxy.api

interface IKeepAliveService {
    /** Answers the server's ping. */
    fun pong()
}
