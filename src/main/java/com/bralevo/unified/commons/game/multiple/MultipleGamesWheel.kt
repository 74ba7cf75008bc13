package com.bralevo.unified.commons.game.multiple

interface MultipleGamesWheel
