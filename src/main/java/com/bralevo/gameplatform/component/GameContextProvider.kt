package com.bralevo.gameplatform.component

import com.bralevo.gameplatform.context.IGameBusyInterface

interface GameContextProvider {
    fun getGameContext(): IGameBusyInterface
}
