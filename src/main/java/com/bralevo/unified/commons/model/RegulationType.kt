package com.bralevo.unified.commons.model

/**
 * The regulations the app tells apart, by the type names of the regulation configs.
 */
enum class RegulationType {
    COM,
    UK,
    ES,
    PT;

    companion object {
        /**
         * The regulation named [type], ignoring case; null for any other name.
         */
        fun findRegulationType(type: String?): RegulationType? =
            values().firstOrNull { it.name.equals(type, ignoreCase = true) }
    }
}
