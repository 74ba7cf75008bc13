package com.bralevo.unified.commons.menu

/**
 * A notification panel view that the lobby builds for a game screen.
 */
interface INotificationPanel
