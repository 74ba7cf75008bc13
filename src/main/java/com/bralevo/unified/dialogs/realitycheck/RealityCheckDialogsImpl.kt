package com.bralevo.unified.dialogs.realitycheck

import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs

/**
 * The lobby's reality-check dialogs, as the games reach them through the lobby.
 */
class RealityCheckDialogsImpl : RealityCheckDialogs
