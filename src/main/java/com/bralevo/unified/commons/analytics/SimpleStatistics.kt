package com.bralevo.unified.commons.analytics

interface SimpleStatistics {

    fun onScreenOpened(screenName: String, subScreenName: String? = null)
}
