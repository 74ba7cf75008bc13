package com.bralevo.middle.push

/** Gives the app's push service (the application implements it). */
interface PushProvider {

    fun pushService(): Push
}
