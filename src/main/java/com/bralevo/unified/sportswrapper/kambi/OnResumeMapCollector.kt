package com.bralevo.unified.sportswrapper.kambi

import kotlinx.coroutines.flow.FlowCollector

// Maps each received value to the presenter's url for it.
class OnResumeMapCollector(private val collector: FlowCollector<Any?>, private val presenter : KambiSportsWrapperPresenter) : FlowCollector<Any?>
{
    override suspend fun emit(value: Any?)
    {
        // The cast throws when the value is null or is not a String.
        val url = value as String

        collector.emit(presenter.getUrl(url))
    }
}
