package com.bralevo.unified.menu

/** The lobby's side menu, as the host screen holds it for the navigation strategies. */
interface LobbyMenu
