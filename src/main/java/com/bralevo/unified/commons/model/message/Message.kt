package com.bralevo.unified.commons.model.message

/**
 * A message shown to the user while something is waited for.
 */
interface Message
