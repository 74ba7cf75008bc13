package com.bralevo.unified.view.bannerview

import com.bralevo.unified.utils.Logger

/** Logs the error, with its stack trace, through the logger. */
fun Throwable.log(logger: Logger) = logger.logEx(this)
