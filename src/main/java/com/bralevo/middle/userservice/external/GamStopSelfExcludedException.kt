package com.bralevo.middle.userservice.external

/** The player has excluded themself from gambling (GamStop); login is refused. */
class GamStopSelfExcludedException(message: String?) : Exception(message)
