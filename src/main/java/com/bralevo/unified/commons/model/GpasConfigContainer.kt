package com.bralevo.unified.commons.model

/**
 * Holds the GPAS games' config, with the GLU versions filled in.
 */
interface GpasConfigContainer {
    val configsString: String?
}
