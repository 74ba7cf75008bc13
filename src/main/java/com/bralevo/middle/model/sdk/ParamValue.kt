package com.bralevo.middle.model.sdk

/** A parameter that is a single text value. */
data class ParamValue(val value: String) : EventParam
