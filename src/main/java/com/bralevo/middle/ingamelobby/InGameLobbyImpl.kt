package com.bralevo.middle.ingamelobby

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository

class InGameLobbyImpl(
    repository: Repository,
    gamesRepository: GamesRepository
) : InGameLobby
