// Stand-in for the game platform's client library type IEventHandler: used by the app's JSON socket client.
package com.bralevo.core.client.api

/** Receives the events and messages of one type that the network manager dispatches. */
fun interface IEventHandler<T> {
    fun handle(event: T)
}
