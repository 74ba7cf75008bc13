package com.bralevo.middle.features.velvetec

import kotlinx.coroutines.CancellationException

/**
 * The player closed the location dialog before the check passed.
 */
class VelveTecRequestCancelledException : CancellationException("Geolocation check cancelled")
