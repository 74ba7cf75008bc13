package com.bralevo.unified.bingo

/**
 * What the bingo rooms' countdowns count from: the time the lobby's last answer came, whose
 * "starts in" seconds hold from then on.
 */
interface TimerParent {
    val startedTime: Long
}
