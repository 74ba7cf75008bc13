package com.bralevo.middle.model.config

/**
 * The lobby shown over a running game.
 */
class InGameLobbyConfig
