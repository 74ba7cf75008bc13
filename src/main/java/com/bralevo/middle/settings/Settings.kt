package com.bralevo.middle.settings

/**
 * The app's stored settings (the members the user service calls; interface stands here until its owner's full one joins).
 */
interface Settings {
    var loginTimer: String
}
