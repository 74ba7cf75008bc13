package com.bralevo.unified.commons.dialogs

import kotlinx.coroutines.flow.Flow

/**
 * A message manager that asks a game in autoplay to stop (emits true) when a message must be seen.
 */
interface AutoplayStateInterface {
    val stopAutoplay: Flow<Boolean>
}
