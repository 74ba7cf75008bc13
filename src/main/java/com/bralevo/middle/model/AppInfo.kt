package com.bralevo.middle.model

/**
 * One of the licensee's other apps, as the "more apps" section lists it.
 */
class AppInfo
