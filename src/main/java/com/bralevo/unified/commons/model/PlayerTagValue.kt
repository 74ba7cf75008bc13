/*
 * Gson-mapped tag entry; value and type stay null when absent.
 */
package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

class PlayerTagValue(@SerializedName("value") var value: String? = null,
                     @SerializedName("type") var type: String? = null)
