package com.bralevo.middle.ums.message.data

/**
 * The player's account record as UMS reports it; any field may be absent.
 */
class GetPlayerInfoData(
    val advertiser: String? = null,
    val accountBusinessPhase: String? = null,
    val bannerId: String? = null,
    val clientType: String? = null,
    val currency: String? = null,
    val custom01: String? = null,
    val custom02: String? = null,
    val custom03: String? = null,
    val custom04: String? = null,
    val custom05: String? = null,
    val custom06: String? = null,
    val custom07: String? = null,
    val custom08: String? = null,
    val frozen: String? = null,
    val isInternalPlayer: Boolean? = null,
    val language: String? = null,
    val markEmailVerified: String? = null,
    val noBonus: String? = null,
    val sex: String? = null,
    val signupDate: String? = null,
    val suspended: String? = null,
    val tcVersion: String? = null,
    val vipLevel: String? = null,
    val wantMail: String? = null
)
