package com.bralevo.middle.cookie

/**
 * The cookies the app keeps for its web pages and requests.
 */
interface Cookies
