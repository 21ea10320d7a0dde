/*
 * Checks that the ITProxyService and ITProxyCallback Proxy classes carry arguments, return values
 * and exceptions through Binder transact. Both stubs route every call through rec, which appends a
 * line to the shared log, so tests compare the log with the returned strings. statsReply and
 * running choose what getStats and isRunning return. registered holds the last callback the
 * service received. JUnit builds a new instance for each test, so log starts empty every time.
 */
package run.qz.vpn_service

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drives each Proxy against a recording Stub through Binder.transact, so every call is parceled. */
@RunWith(RobolectricTestRunner::class)
class AidlMarshallingTest {
    private val log = mutableListOf<String>()
    private var statsReply: LongArray? = null
    private var running = false
    private var registered: ITProxyCallback? = null

    /**
     * Logs first, then throws IllegalStateException for a suffix of "boom" or SecurityException
     * for "deny". Otherwise it returns "ok " plus the text, so rec("connect") gives "ok connect".
     */
    private fun rec(s: String): String {
        log += s
        if (s.endsWith("boom")) throw IllegalStateException(s)
        if (s.endsWith("deny")) throw SecurityException(s)
        return "ok $s"
    }

    private val service = object : ITProxyService.Stub() {
        override fun setNodes(nodesJson: String?) = rec("setNodes $nodesJson")
        override fun setNodesWithToken(nodesJson: String?, token: String?) = rec("setNodesWithToken $nodesJson $token")
        override fun setSelectedNode(nodeId: Long) = rec("setSelectedNode $nodeId")
        override fun updateRules(rulesJson: String?) = rec("updateRules $rulesJson")
        override fun connect() = rec("connect")
        override fun connectWithParams(serverUrl: String?, token: String?) = rec("connectWithParams $serverUrl $token")
        override fun disconnect() = rec("disconnect")
        override fun getStats(): LongArray? { rec("getStats"); return statsReply }
        override fun isRunning(): Boolean { rec("isRunning"); return running }
        override fun sdk2EnableRule() = rec("sdk2EnableRule")
        override fun sdk2DisableRule() = rec("sdk2DisableRule")
        override fun registerCallback(callback: ITProxyCallback?) { rec("register"); registered = callback }
        // Logs whether the received callback's binder is callbackStub itself. "true" shows that a
        // Proxy sent over transact arrives as the local stub.
        override fun unregisterCallback(callback: ITProxyCallback?) { rec("unregister ${callback?.asBinder() === callbackStub}") }
        override fun setCurrentNodeDisplayName(displayName: String?) { rec("displayName $displayName") }
    }

    private val callbackStub = object : ITProxyCallback.Stub() {
        override fun onConnectionStateChanged(isConnected: Boolean) { rec("state $isConnected") }
        override fun onTrafficStatsUpdated(uploadedBytes: Long, downloadedBytes: Long) { rec("traffic $uploadedBytes $downloadedBytes") }
        override fun onError(errorMessage: String?) { rec("error $errorMessage") }
        override fun onNodeChanged(nodeName: String?) { rec("node $nodeName") }
        override fun onConnectionStatusChange(status: Int, message: String?) { rec("status $status $message") }
    }

    /**
     * asInterface would return the local stub and skip transact, so the Proxy is constructed
     * directly around it.
     */
    private val proxy = ITProxyService.Stub.Proxy(service)

    @Test
    fun serviceCallsCarryArgumentsAndReplies() {
        assertEquals("ok setNodes [n]", proxy.setNodes("[n]"))
        assertEquals("ok setNodes null", proxy.setNodes(null))
        assertEquals("ok setNodesWithToken [n] tok", proxy.setNodesWithToken("[n]", "tok"))
        // -8589934593 is -(2^33 + 1), which needs all 64 bits, so it matches only if the id
        // travels as a full long.
        assertEquals("ok setSelectedNode -8589934593", proxy.setSelectedNode(-8589934593L))
        assertEquals("ok updateRules {r}", proxy.updateRules("{r}"))
        assertEquals("ok connect", proxy.connect())
        assertEquals("ok connectWithParams [n] {r}", proxy.connectWithParams("[n]", "{r}"))
        assertEquals("ok disconnect", proxy.disconnect())
        assertEquals("ok sdk2EnableRule", proxy.sdk2EnableRule())
        assertEquals("ok sdk2DisableRule", proxy.sdk2DisableRule())
        // Each element lies outside Int range or is negative, and the array must come back
        // unchanged. A null reply must come back as null, not as an empty array.
        statsReply = longArrayOf(Long.MAX_VALUE, -1L, 5_000_000_000L)
        assertArrayEquals(statsReply, proxy.getStats())
        statsReply = null
        assertNull(proxy.getStats())
        running = true
        assertTrue(proxy.isRunning())
        running = false
        assertFalse(proxy.isRunning())
        // The method returns nothing, so only the log shows the name arrived.
        proxy.setCurrentNodeDisplayName("Tokyo 1")
        assertEquals("displayName Tokyo 1", log.last())
    }

    @Test
    fun callbackPassesThroughServiceProxy() {
        proxy.registerCallback(callbackStub)
        assertEquals("register", log.last())
        assertSame(callbackStub, registered)
        // Registering a Proxy around the stub is expected to deliver the stub itself to the
        // service, and calls made on it still land in rec.
        proxy.registerCallback(ITProxyCallback.Stub.Proxy(callbackStub))
        registered!!.onNodeChanged("n2")
        assertEquals("node n2", log.last())
        assertSame(callbackStub, registered!!.asBinder())
        proxy.unregisterCallback(ITProxyCallback.Stub.Proxy(callbackStub))
        assertEquals("unregister true", log.last())
        // A null callback arrives as null and replaces the earlier one.
        proxy.registerCallback(null)
        assertNull(registered)
    }

    @Test
    fun callbackCallsCarryArguments() {
        val callback = ITProxyCallback.Stub.Proxy(callbackStub)
        callback.onConnectionStateChanged(true)
        callback.onConnectionStateChanged(false)
        // 5,000,000,000 exceeds Int.MAX_VALUE and -7 is negative, so both longs must survive
        // parceling.
        callback.onTrafficStatsUpdated(5_000_000_000L, -7L)
        callback.onError("e1")
        callback.onNodeChanged("n1")
        callback.onConnectionStatusChange(3, "m1")
        assertEquals(
            listOf("state true", "state false", "traffic 5000000000 -7", "error e1", "node n1", "status 3 m1"),
            log,
        )
    }

    @Test
    fun implementationExceptionsReachCaller() {
        // Exceptions thrown inside a stub reach the caller with the same type and message.
        assertEquals("setNodes boom", assertThrows(IllegalStateException::class.java) { proxy.setNodes("boom") }.message)
        assertEquals("displayName deny",
            assertThrows(SecurityException::class.java) { proxy.setCurrentNodeDisplayName("deny") }.message)
        val callback = ITProxyCallback.Stub.Proxy(callbackStub)
        assertEquals("error boom", assertThrows(IllegalStateException::class.java) { callback.onError("boom") }.message)
        // The service still answers normally after the failed calls.
        assertEquals("ok connect", proxy.connect())
    }
}
