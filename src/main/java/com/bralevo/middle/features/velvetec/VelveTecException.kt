package com.bralevo.middle.features.velvetec

import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import kotlinx.coroutines.CancellationException

/**
 * The location was refused: the errors PAS gave, to show the player.
 */
class VelveTecException(val errors: List<VelvetecResponseMessage.UserError>) :
    CancellationException(VelveTecHelper.transformErrorListToMessage(errors))
