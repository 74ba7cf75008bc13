package com.bralevo.game.download

import java.io.IOException

class NotEnoughSpaceException(val requiredSize: Int, val freeSpace: Int) :
    IOException("Not enough space: $requiredSize bytes needed, $freeSpace free")
