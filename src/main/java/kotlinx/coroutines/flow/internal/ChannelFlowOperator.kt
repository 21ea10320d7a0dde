@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal withContextUndispatched, NopCollector and OPTIONAL_CHANNEL

package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Applies an operator to the upstream flow, either through a producer channel or, when fused
 * without a channel, directly in the collector's coroutine.
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    // Collects the upstream flow into the given collector
    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    final override suspend fun collectTo(scope: ProducerScope<T>) {
        // Each value emitted upstream is sent into the producer scope's channel.
        flowCollect(SendingCollector(scope))
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        // Without a channel, collect in place when the context allows it
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext + context
            // The flow's context adds nothing new, so upstream runs directly in the caller's
            // context.
            if (newContext == collectContext) {
                return flowCollect(collector)
            }
            // Same dispatcher, so only the other context elements change and no dispatch round
            // trip is needed.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // In every other case collection goes through a channel.
        super.collect(collector)
    }

    // Changes collecting context upstream to the specified newContext, while collecting in the original context
    private suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // Upstream runs in newContext, while emissions reach the collector back in the original
        // context.
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block = { flowCollect(it) })
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}

// Emissions go back to emitContext without a dispatch; channel-bound and no-op collectors need no wrapping.
private fun <T> FlowCollector<T>.withUndispatchedContextCollector(emitContext: CoroutineContext): FlowCollector<T> = when (this) {
    is SendingCollector, is NopCollector -> this
    else -> FlowCollector { value -> withContextUndispatched(emitContext, value, block = { emit(it) }) }
}
