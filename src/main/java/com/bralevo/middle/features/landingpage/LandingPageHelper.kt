package com.bralevo.middle.features.landingpage

import com.bralevo.unified.commons.fragmentscope.FragmentScope

/** Where the player lands after login: the scope of the page the login was started from. */
interface LandingPageHelper {

    val fragmentScope: FragmentScope?

    /** True once a login was started from the home screen, until reset. */
    val shouldObtainLoadingPage: Boolean

    fun startLoginFromHome()

    fun obtainDefaultLandingPage()

    suspend fun loadLandingPage()

    fun doAfterLoginActions()

    fun reset()
}
