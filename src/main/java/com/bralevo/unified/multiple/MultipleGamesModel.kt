package com.bralevo.unified.multiple

import com.bralevo.unified.commons.model.GameInfo

class MultipleGamesModel(
    override var isRealMode: Boolean,
    override val gameInfo: GameInfo?,
    override var isSkipBrokenGameCheck: Boolean,
    override val isSkipKriseCheck: Boolean,
) : MultipleGamesContract.Model {

    override val gameState = MultipleGamesContract.GameState(
        gameInfo?.id.orEmpty(),
        gameInfo?.externalGameId?.ifEmpty { null },
    )

    override var isAutoPlay: Boolean = false
}
