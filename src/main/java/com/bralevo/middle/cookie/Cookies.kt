package com.bralevo.middle.cookie

/**
 * The web session's cookies.
 */
interface Cookies
