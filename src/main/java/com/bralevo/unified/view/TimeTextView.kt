/*
 * Shows a clock string that refreshes on the main thread while the view is attached. updateTask
 * formats the current time minus timeOffset with the format from setFormat, appending the zone
 * label if one is set. It then reposts itself for the start of the next minute unless
 * onlyOneUpdate is true. Attaching or changing the offset restarts the task, and detaching cancels
 * it.
 */
package com.bralevo.unified.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import com.bralevo.unified.utils.getAppLangLocale
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

open class TimeTextView : TextView {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var format: DateFormat? = null
    /**
     * Milliseconds subtracted from device time; 0 leaves device time unchanged.
     */
    private var timeOffset: Long = 0

    private var timeZone: String = ""

    private val updateTask = object : java.lang.Runnable {
        override fun run() {
            var currentTime = Date()
            if (timeOffset != 0L) {
                currentTime = Date(currentTime.time - timeOffset)
            }

            // Without a format the text is left untouched, but rescheduling still continues.
            if (format != null) {
                text = "${format!!.format(currentTime)}${if(!TextUtils.isEmpty(timeZone))" $timeZone" else ""}"
            }

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = currentTime.time

            // Checked after the text is set, so a single refresh still happens.
            if (onlyOneUpdate) {
                return
            }
            mainHandler.postDelayed(this, getDelay(calendar))
        }
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    var onlyOneUpdate = false

    // Milliseconds left until the start of the next minute
    open fun getDelay(calendar: Calendar) : Long {
        // Example: at 12:00:45.300 the delay is 60000 - 45000 - 300 = 14700 ms.
        return TimeUnit.MINUTES.toMillis(1) - TimeUnit.SECONDS.toMillis(calendar.get(Calendar.SECOND).toLong()) - calendar.get(Calendar.MILLISECOND)
    }

    fun setTimeOffset(value: Long) {
        timeOffset = value
        if (isAttachedToWindow) {
            startUpdate()
        }
    }

    fun setTimeZone(timeZone: String) {
        // The label appears only on the next run of the task.
        this.timeZone = timeZone
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startUpdate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopUpdate()
    }

    fun setFormat(timeFormat: String?) {
        val locale = context.getAppLangLocale()
        // Does not refresh the text; the new format is used on the next run of the task.
        format = SimpleDateFormat(timeFormat, locale)
    }

    fun startUpdate() {
        // Removing first keeps a single pending copy of the task, so repeated starts do not stack
        // refreshes.
        mainHandler.removeCallbacks(updateTask)
        mainHandler.post(updateTask)
    }

    fun stopUpdate() {
        mainHandler.removeCallbacks(updateTask)
    }

}
