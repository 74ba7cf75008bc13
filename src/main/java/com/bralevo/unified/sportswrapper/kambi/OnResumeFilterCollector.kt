package com.bralevo.unified.sportswrapper.kambi

import kotlinx.coroutines.flow.FlowCollector

// Passes on every value except the empty string.
class OnResumeFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T>
{
    override suspend fun emit(value: T)
    {
        // The unchecked cast throws ClassCastException when T is not String, and it also throws on
        // a null value.
        if ((value as String) != "")
        {
            collector.emit(value)
        }
    }
}
