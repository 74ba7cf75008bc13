package com.bralevo.gameplatform.overlay.view.game

interface IGameRegulationBarView {
    /** Shows the clock and how long the session, started at [sessionStartTime], has lasted. */
    fun updateTime(currentTime: Long, sessionStartTime: Long)
}
