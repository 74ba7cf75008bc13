package com.bralevo.unified.commons.transit

import android.os.Parcelable
import com.bralevo.unified.commons.webkit.ExternalPageParams
import kotlinx.android.parcel.Parcelize

/**
 * What a screen without a game host asks the games screen to do once it is back: the action
 * travels to it as a result.
 */
sealed class TransitAction : Parcelable {

    @Parcelize
    object OpenDepositTransitAction : TransitAction()

    @Parcelize
    data class OpenGameTransitAction(
        val gameCode: String,
        val gameSource: Map<String, String>,
        val isForcedLiveLaunch: Boolean = false,
    ) : TransitAction()

    @Parcelize
    data class OpenUrlTransitAction(val params: ExternalPageParams, val noHeader: Boolean) : TransitAction()

    @Parcelize
    data class OpenShopTransitAction(val url: String) : TransitAction()

    @Parcelize
    data class OpenMapTransitAction(val url: String) : TransitAction()
}
