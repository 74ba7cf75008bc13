package com.bralevo.unified.commons.model

import com.bralevo.unified.commons.model.regulation.panel.RegulationPanelConfig
import com.bralevo.unified.commons.model.velvetec.VelveTecConfig
import com.google.gson.annotations.SerializedName

/**
 * The rules of one regulation (its [type], e.g. "UK"), as the configs list them by type.
 */
data class RegulationConfig(
    @SerializedName("type") val type: String = "",
    @SerializedName("panel") val panelConfig: RegulationPanelConfig = RegulationPanelConfig(),
    @SerializedName("regulation_response") val regulationResponse: RegulationResponse = RegulationResponse(),
    @SerializedName("velvetec") val velveTecConfig: VelveTecConfig = VelveTecConfig(),
    @SerializedName("age_verification_in_demo_mode_enabled") val ageVerificationInDemoModeEnabled: Boolean = false
)
