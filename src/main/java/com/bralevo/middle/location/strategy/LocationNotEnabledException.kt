package com.bralevo.middle.location.strategy

/**
 * The device's location is switched off (or its settings don't allow the request).
 */
class LocationNotEnabledException(cause: Throwable? = null) : Exception("Location is not enabled", cause)
