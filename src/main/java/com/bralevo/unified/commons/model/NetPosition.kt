package com.bralevo.unified.commons.model

/**
 * The player's net position (wins less stakes) of the session, as the regulation panel shows it.
 */
class NetPosition
