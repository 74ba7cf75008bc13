/*
 * Models a circle in screen coordinates with hit-testing, bounding-box and angle helpers, plus
 * static functions that wrap and compare angles.
 */
package com.bralevo.unified.game.gameswheel.view

import android.graphics.Rect

class Circle {
    var centerX: Float = 0f
        internal set
    var centerY: Float = 0f
        internal set
    var radius: Float = 0f
        internal set

    constructor() {}

    constructor(x: Float, y: Float, radius: Float) {
        this.centerX = x
        this.centerY = y
        this.radius = radius
    }

    internal fun angleTo(x: Float, y: Float): Float {
        // Subtracting y from centerY turns the screen's downward y axis upward, so the result is
        // the usual math angle in radians, from -π to π, counterclockwise from the positive x
        // axis.
        return Math.atan2((centerY - y).toDouble(), (x - centerX).toDouble()).toFloat()
    }

    internal fun angleToDegrees(x: Float, y: Float): Float {
        return Math.toDegrees(angleTo(x, y).toDouble()).toFloat()
    }

    internal fun contains(x: Float, y: Float): Boolean {
        val xDiff = centerX - x
        val yDiff = centerY - y
        // Squared distances avoid a square root; points on the edge count as inside.
        return xDiff * xDiff + yDiff * yDiff <= radius * radius
    }

    internal val boundingRect: Rect
        get() = Rect(
            Math.round(centerX - radius),
            Math.round(centerY - radius),
            Math.round(centerX + radius),
            Math.round(centerY + radius)
        )

    override fun toString(): String {
        return "Radius: $radius X: $centerX Y: $centerY"
    }

    companion object {

        internal fun clamp(`val`: Int, max: Int): Int {
            return if (`val` < 0)
                // Wraps a negative value into 0 up to but excluding max: for -5 and 360,
                // floor(-5/360) is -1, giving 360 - 5 = 355.
                Math.floor((`val`.toFloat() / max).toDouble()).toInt() * -1 * max + `val`
            else
                `val` % max
        }

        internal fun clamp180(`val`: Float): Float {
            // Wraps any angle into -180 up to but excluding 180; 190 becomes -170.
            return (((`val` + 180f) % 360f + 360f)
                    % 360f - 180f)
        }

        internal fun shortestAngle(a: Float, b: Float): Float {
            // Adjusts the difference by one turn at most, so a=170 and b=-170 give -20.
            var diff = a - b
            if (diff > 180f) {
                diff -= 360f
            } else if (diff < -180f) {
                diff += 360f
            }
            return diff
        }
    }
}
