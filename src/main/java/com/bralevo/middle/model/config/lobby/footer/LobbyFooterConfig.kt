package com.bralevo.middle.model.config.lobby.footer

/**
 * The footer's own configuration file; the footer is drawn from the footer style.
 */
class LobbyFooterConfig
