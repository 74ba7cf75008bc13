package com.bralevo.middle.cms

/**
 * The lists the CMS hands the device.
 */
class NetCodeManager(private val cms: Cms) {

    /** The lowercase titles of the games to take off the device. */
    val gameBlackList: List<String>
        get() = cms.cmsJsonMapping?.gameBlackList.orEmpty().map { it.lowercase() }
}
