package com.bralevo.unified.dialogs.toaster

/**
 * The toaster that shows short messages in a screen's pop-up container. It stays when the screen
 * navigates, while other pop-ups there are closed.
 */
interface ToasterDialog
