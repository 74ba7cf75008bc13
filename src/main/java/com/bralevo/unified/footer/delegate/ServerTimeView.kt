package com.bralevo.unified.footer.delegate

import android.content.Context
import com.bralevo.unified.view.TimeTextView

/**
 * The footer's server time: a clock whose offset and time zone [ServerTimeUpdate] sets from the server.
 */
class ServerTimeView(context: Context) : TimeTextView(context)
