/*
 * Declares the jackpot contract: a manager that is started with onStart and gives a per-game flow
 * of optional strings. JackpotInfo keeps per-key amounts in a SparseArray and reports the largest
 * one as its amount. Jackpots wraps a list with an optional execute interval, where a sentinel
 * marks the absence of an interval.
 */
package com.bralevo.middle.jackpot

import android.util.SparseArray

import com.bralevo.unified.commons.model.GameInfo

import kotlinx.coroutines.flow.Flow

interface JackpotManager {

    fun onStart()

    fun getSimpleGameJackpotFlow(gameInfo: GameInfo): Flow<String?>

    class JackpotInfo(
        val jackpotId: String,
        val values: SparseArray<Long> = SparseArray(),
        var seedAmount: Int? = 0,
        var step: Double = 0.0,
        var previousJackpotAmount: Long = 0L,
        var tickCount: Long = 0L
    ) {

        val jackpotAmount: Long
            get() {
                val count = values.size()
                // Starting at zero means an empty array, or one with only negative values, yields
                // 0, and null entries are skipped; for example {1: 500, 3: 1200} gives 1200.
                var max = 0L
                for (i in 0 until count) {
                    val value = values.valueAt(i)
                    value?.let {
                        if (it > max) max = it
                    }
                }
                return max
            }

        // Set once, when the instance is built.
        val timeStamp = System.currentTimeMillis()

        fun increaseTickCount() {
            tickCount++
        }

        companion object {
            // Adds step for every whole second elapsed since updatedTime
            fun calculateFakeJackpotIncrease(amount: Double, step: Double, updatedTime: Long): Double {
                // Long division truncates before the conversion, so 2999 ms counts as 2 seconds,
                // and an updatedTime in the future gives a negative delta.
                val seconds: Double = ((System.currentTimeMillis() - updatedTime) / 1000).toDouble()
                val delta = seconds * step
                return amount + delta
            }
        }
    }

    data class Jackpots(
        val list: List<JackpotInfo>,
        val executeInterval: Long = NO_EXECUTE_INTERVAL
    ) {
        companion object {
            const val NO_EXECUTE_INTERVAL = -1L

            fun empty(): Jackpots {
                return Jackpots(emptyList())
            }
        }

        /**
         * Computed once, at construction.
         */
        val hasExecuteInterval: Boolean = executeInterval != NO_EXECUTE_INTERVAL
    }
}
