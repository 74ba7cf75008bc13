/*
 * Gson-mapped tag sets keyed by name, one per event, both empty by default.
 */
package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

class PlayerTagsConfig {
    @SerializedName("login")
    var login: Map<String, PlayerTagValue> = emptyMap()
    @SerializedName("deposit_acknowledgment")
    var depositAcknowledgment: Map<String, PlayerTagValue> = emptyMap()
}
