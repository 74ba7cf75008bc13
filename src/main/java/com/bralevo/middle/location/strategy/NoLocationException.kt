package com.bralevo.middle.location.strategy

/**
 * The location request ended without a location.
 */
class NoLocationException : Exception("No location")
