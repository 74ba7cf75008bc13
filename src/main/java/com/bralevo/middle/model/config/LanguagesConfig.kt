package com.bralevo.middle.model.config

/**
 * The languages the player may pick from.
 */
class LanguagesConfig
