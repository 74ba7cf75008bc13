package com.bralevo.unified.common

/** The menu actions a screen inside the lobby's host hands on to it (see [MenuActionHandler]). */
interface IMenuActionHandler : MenuActionHandler
