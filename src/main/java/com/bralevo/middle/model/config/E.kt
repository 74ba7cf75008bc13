package com.bralevo.middle.model.config

/**
 * The error config that the external JSON may bring, handled once the configs are loaded.
 */
class E
