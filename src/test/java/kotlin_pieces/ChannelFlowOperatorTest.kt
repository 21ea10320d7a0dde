/*
 * Checks two flow behaviours in kotlinx.coroutines: flowOn followed by buffer must deliver 1 to
 * 100 in order, and flowOn with only a CoroutineName must give the upstream that name while the
 * collector sees none.
 */
package kotlin_pieces

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelFlowOperatorTest {
    private val numbers = flow { for (i in 1..100) emit(i) }

    @Test fun flowOnAndBufferGoThroughThisClass() = runBlocking {
        // Fails unless ChannelFlowOperator is loaded from a target/classes directory, so the
        // checks run against the class built here.
        assertTrue(ChannelFlowOperator::class.java.protectionDomain.codeSource.location.path.contains("target/classes"))
        assertEquals((1..100).toList(), numbers.flowOn(Dispatchers.IO).buffer(3).toList())
    }

    @Test fun sameDispatcherCollectsUndispatched() = runBlocking {
        val names = mutableListOf<String?>()
        val upstream = flow { emit(currentCoroutineContext()[CoroutineName]?.name); emit("x") }
        upstream.flowOn(CoroutineName("up")).collect { names += it; names += currentCoroutineContext()[CoroutineName]?.name }
        assertEquals(listOf("up", null, "x", null), names)
    }
}
