package com.bralevo.middle.language

/**
 * The language module; the network only hands it on (interface stands here until its owner's full one joins).
 */
interface LanguageManager
