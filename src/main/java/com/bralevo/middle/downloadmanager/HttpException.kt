package com.bralevo.middle.downloadmanager

import java.io.IOException

/**
 * A download request answered with an HTTP status the download can't go on with.
 */
class HttpException(val code: Int) : IOException("HTTP status $code")
