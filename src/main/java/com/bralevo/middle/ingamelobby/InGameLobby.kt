package com.bralevo.middle.ingamelobby

/** The lobby shown over a running game. */
interface InGameLobby
