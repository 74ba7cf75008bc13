package com.bralevo.middle.features.landingpage

import com.bralevo.middle.data.Repository
import com.bralevo.middle.features.fragmentscope.FragmentScopeHelper
import com.bralevo.unified.commons.fragmentscope.FragmentScope

class LandingPageHelperImpl(repository: Repository) : LandingPageHelper {

    override var fragmentScope: FragmentScope? = null
        private set

    override var shouldObtainLoadingPage = false
        private set

    override fun startLoginFromHome() {
        shouldObtainLoadingPage = true
    }

    override fun obtainDefaultLandingPage() {
        fragmentScope = FragmentScopeHelper.getLastScope()
        shouldObtainLoadingPage = false
    }

    override suspend fun loadLandingPage() {
        fragmentScope = FragmentScopeHelper.getLastScope()
    }

    override fun doAfterLoginActions() {
        fragmentScope = FragmentScopeHelper.getLastScope()
    }

    override fun reset() {
        fragmentScope = null
        shouldObtainLoadingPage = false
    }
}
