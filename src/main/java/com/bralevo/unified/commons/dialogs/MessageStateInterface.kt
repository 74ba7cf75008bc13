package com.bralevo.unified.commons.dialogs

import kotlinx.coroutines.flow.Flow

/** A message manager whose messages' being on screen others follow. */
interface MessageStateInterface {
    fun isShown(): Flow<Boolean>
}
