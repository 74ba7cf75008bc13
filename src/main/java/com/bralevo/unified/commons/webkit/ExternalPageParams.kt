/*
 * A Parcelable set of options for opening an external web page: the URL and title, which header
 * and status bars to hide, bonus and navigation flags, extra URL parameters in a Bundle and an
 * optional fragment scope.
 */
package com.bralevo.unified.commons.webkit

import android.os.Bundle
import android.os.Parcelable
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExternalPageParams(
    val url: String,
    val title: String? = null,
    val hideHeader: Boolean = false,
    val hideSubHeader: Boolean = false,
    val hideTimeStatusBar: Boolean = false,
    val openNewWindowUrlsInExternalBrowser: Boolean = false,
    val showBonusMessages: Boolean = true,
    val isBonusGame: Boolean = false,
    val urlParams: Bundle = Bundle(),
    val isUsePostMessageWrapper: Boolean? = false,
    val noDeposit: Boolean? = false,
    val ignoreNavigation: Boolean = false,
    val hideIMSEngagementMessages: Boolean = false,
    val fragmentScope: FragmentScope? = null,
    val statisticsPageName: String = url,
    /** False when the URL's htcmd mapping has already been checked. */
    val checkMapping: Boolean = true,
) : Parcelable
