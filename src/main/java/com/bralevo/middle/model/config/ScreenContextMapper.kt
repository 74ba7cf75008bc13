package com.bralevo.middle.model.config

/**
 * Maps the app's screens to the contexts that analytics and messages name them by.
 */
class ScreenContextMapper
