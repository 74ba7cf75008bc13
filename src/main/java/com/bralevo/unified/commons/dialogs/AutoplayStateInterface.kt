package com.bralevo.unified.commons.dialogs

import kotlinx.coroutines.flow.Flow

/** A message manager that asks the game in the foreground to stop its autoplay. */
interface AutoplayStateInterface {
    val stopAutoplay: Flow<Boolean>
}
