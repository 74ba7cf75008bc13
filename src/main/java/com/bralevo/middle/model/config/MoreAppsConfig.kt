package com.bralevo.middle.model.config

/**
 * The licensee's other apps that the "more apps" section offers.
 */
class MoreAppsConfig
