package com.bralevo.middle.model.sdk

/** A parameter of a tracker event. */
interface EventParam
