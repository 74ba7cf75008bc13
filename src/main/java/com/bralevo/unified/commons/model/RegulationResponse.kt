package com.bralevo.unified.commons.model

/**
 * How the regulation of the player's jurisdiction answers the games.
 */
class RegulationResponse
