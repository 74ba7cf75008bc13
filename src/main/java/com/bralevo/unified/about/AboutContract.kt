package com.bralevo.unified.about

/** The about screen: the app's version, its components' versions and its build date. */
interface AboutContract {

    /** A screen that hosts the about screen; the header's buttons reach it as the host. */
    interface Navigator
}
