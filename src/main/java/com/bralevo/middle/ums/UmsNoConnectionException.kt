package com.bralevo.middle.ums

/** A UMS call made while the platform socket is not connected. */
class UmsNoConnectionException : Exception("No connection to UMS")
