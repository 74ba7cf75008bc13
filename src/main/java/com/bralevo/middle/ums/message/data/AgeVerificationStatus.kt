package com.bralevo.middle.ums.message.data

/**
 * The player's age-verification state as the account service reports it; the age-verification
 * status dialog shows it. No present message names its values yet.
 */
enum class AgeVerificationStatus
