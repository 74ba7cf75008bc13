package com.bralevo.middle.features.velvetec

import kotlinx.coroutines.flow.FlowCollector

// Errors raised by the collected state flow are ignored
internal suspend fun FlowCollector<VelveTecHelper.VelveTecCheckState>.ignoreCheckStateError(e: Throwable?) {
}
