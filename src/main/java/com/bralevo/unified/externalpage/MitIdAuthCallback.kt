package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.ContentOrientationController
import com.bralevo.unified.commons.webkit.HtcmdMitIdAuthHandler

/** What the MitID sign-in asks of an external page: to fix its orientation, and to go back from it. */
class MitIdAuthCallback(private val view: ExternalPageContract.View) : HtcmdMitIdAuthHandler.Callback {

    override fun onCloseWebPage() = view.goBackNavigation()

    override fun onSetContentOrientation(orientationType: ContentOrientationController.OrientationType) =
        (view as? ContentOrientationController)?.setContentOrientation(orientationType) ?: Unit
}
