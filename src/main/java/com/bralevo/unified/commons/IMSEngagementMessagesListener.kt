package com.bralevo.unified.commons

/**
 * This interface used for server messages display logic control
 */
interface IMSEngagementMessagesListener {

    /**
     * Three independent Boolean gates that an implementer answers separately.
     */
    fun skipMessageProcessing(): Boolean

    fun canShowDialog(): Boolean

    fun shouldSkipMessage(): Boolean
}
