package com.bralevo.middle.model.config.lobby

import com.bralevo.middle.model.config.lobby.style.Style

/**
 * The styles of the lobby layout, under "type:name" keys (e.g. "navigation_bar:navigation").
 */
class LobbyStyles : LinkedHashMap<String, Style>()
