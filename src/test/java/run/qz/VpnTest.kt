/*
 * Robolectric tests drive the VPN flow against a LoopbackNode on 127.0.0.1. TProxyService and Sdk2
 * are shadowed, and tests assert the config, device and rule set those shadows record. Before each
 * test a fresh Host is opened with its output discarded and VPN permission granted, so each
 * host.run returns only its own transcript. Most tests use channel commands and "!" host commands.
 * The last two create TProxyService directly and call it through ITProxyService.Stub.asInterface.
 * The node is closed after every test.
 */
package run.qz

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import hev.htproxy.AndroidEventListener
import hev.htproxy.ShadowTProxyService
import hev.htproxy.TProxyService
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import run.qz.host.Host
import run.qz.vpn_service.GlobalVpnState
import run.qz.vpn_service.ITProxyCallback
import run.qz.vpn_service.ITProxyService
import run.qz.vpn_service.VpnServiceHelper
import sdk2.LoopbackNode
import sdk2.Sdk2
import sdk2.ShadowSdk2

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    /**
     * The node accepts the token "GOOD", and later tests expect "BAD" to be refused. The url is
     * built from the port the node reports.
     */
    private val node = LoopbackNode(0, "GOOD")
    private val url = "127.0.0.1:${node.port}"
    private val host = Host()

    @Before
    fun grantVpn() {
        // Output from open and the permission grant goes to a buffer nobody reads.
        host.out = PrintStream(ByteArrayOutputStream())
        host.open()
        host.run("vpn_service prepare", "!vpn-permission ok")
    }

    @After
    fun stopNode() = node.close()

    private fun service() = VpnServiceHelper.getInstance()

    @Test
    fun startConnectsThroughTheNodeAndStopDisconnects() {
        // "!wait 1500" gives the background connection time to report both status 5 and status 1,
        // each carrying the url, plus traffic stats, before isRunning is asked.
        val shown = host.run("""vpn_service start {"node":"n1","url":"$url","token":"GOOD"}""", "!wait 1500", "vpn_service isRunning")
        assertTrue(shown, shown.contains("vpn_service start: success true"))
        assertTrue(shown, shown.contains("""onConnectionStatusChange {"status":5,"message":"$url"}"""))
        assertTrue(shown, shown.contains("""onConnectionStatusChange {"status":1,"message":"$url"}"""))
        assertTrue(shown, shown.contains("onConnectionStateChanged true"))
        assertTrue(shown, shown.contains("notification: 当前节点: 127.0.0.1"))
        assertTrue(shown, shown.contains("updateTrafficStats {\"uploadedBytes\":"))
        assertTrue(shown, shown.contains("vpn_service isRunning: success true"))
        // The tunnel config recorded by the shadow is expected to hold socks5.port 1081.
        assertEquals("1081", ShadowTProxyService.getConfig()["socks5.port"])
        assertTrue(Sdk2.getServerStatus())

        // After stop, the notification is cleared, the shadow's device is reset to -1 and the SDK
        // server reports not running.
        val stopped = host.run("vpn_service stop", "vpn_service isRunning")
        assertTrue(stopped, stopped.contains("vpn_service isRunning: success false"))
        assertTrue(stopped, stopped.contains("notification: (none)"))
        assertEquals(-1, ShadowTProxyService.getDevice())
        assertFalse(Sdk2.getServerStatus())
    }

    @Test
    fun startNodesJoinsTheNodesWithUrls() {
        // The first call mixes a nameless node that has a url with a named node that has none, and
        // is expected to succeed with 0. After stop, a list of only the named node without a url
        // is expected to fail with START_NODES_ERROR.
        val shown = host.run(
            """vpn_service startNodes {"nodes":[{"name":"a"},{"url":"$url"}],"token":"GOOD"}""",
            "vpn_service stop",
            """vpn_service startNodes {"nodes":[{"name":"a"}],"token":"GOOD"}"""
        )
        assertTrue(shown, shown.contains("vpn_service startNodes: success 0"))
        assertTrue(shown, shown.contains("vpn_service startNodes: error START_NODES_ERROR"))
    }

    @Test
    fun wrongTokenIsReportedCachedAndReplayed() {
        // With token "BAD", the expected results are status -3, an onError naming the url, the SDK
        // server down, and the bound service answering isRunning false. A relaunch then replays
        // the cached status marked isReplay.
        val shown = host.run("""vpn_service start {"node":"n1","url":"$url","token":"BAD"}""", "!wait 500")
        assertTrue(shown, shown.contains("""onConnectionStatusChange {"status":-3,"""))
        assertTrue(shown, shown.contains("dart <- vpn_service onError \"node $url refused the token\""))
        assertFalse(Sdk2.getServerStatus())
        assertFalse(service().onBind(Intent()).let { ITProxyService.Stub.asInterface(it).isRunning })
        val again = host.run("!relaunch")
        assertTrue(again, again.contains(""""status":-3,"message":"node $url refused the token","isReplay":true"""))
    }

    @Test
    fun rulesReachTheServiceAndTheSdkInRuleMode() {
        // Rules are expected to be stored under proxy_rules in TProxyServicePrefs and pushed to
        // the SDK as bytes.
        val rules = prefs("TProxyServicePrefs")
        host.run("""vpn_service updateRules {"rules":"small"}""")
        assertEquals("small", rules.getString("proxy_rules", null))
        assertEquals("small", String(ShadowSdk2.getRuleSet()))
        // Rules of 60,000 and 100,001 characters are each expected to arrive whole in both the
        // store and the SDK rule set. Afterwards nothing may be left under pending_rules.
        for (size in listOf(60_000, 100_001)) {
            val big = "r".repeat(size)
            assertTrue(host.run("""vpn_service updateRules {"rules":"$big"}""", "!wait 300").contains("updateRules: success true"))
            assertEquals(size, rules.getString("proxy_rules", null)!!.length)
            assertEquals(size, ShadowSdk2.getRuleSet().size)
        }
        assertFalse(prefs("VpnServicePrefs").contains("pending_rules"))

        // In global mode, updateRules still stores "later" but the SDK rule stays disabled.
        // Switching back to rule mode pushes the stored rules to the SDK.
        host.run("""vpn_service updateProxyMode {"isGlobal":true}""", """vpn_service updateRules {"rules":"later"}""")
        assertFalse(ShadowSdk2.isRuleEnabled())
        assertEquals("later", rules.getString("proxy_rules", null))
        host.run("""vpn_service updateProxyMode {"isGlobal":false}""")
        assertEquals("later", String(ShadowSdk2.getRuleSet()))
    }

    @Test
    fun speedTestTimesEachNode() {
        // The unreachable second address is expected to report delay -1 with an error field.
        // Results keep the input order.
        val shown = host.run("""node_speed_test startSpeedTest [{"url":"$url"},{"url":"127.0.0.1:1"}]""")
        assertTrue(shown, Regex("""\{"url":"$url","delay":\d+},\{"url":"127.0.0.1:1","delay":-1,"error":""").containsMatchIn(shown))
    }

    @Test
    fun serviceIntentsKeepAliveAndRevoke() {
        // "!intent" sends the service an action, and the optional JSON object supplies its extras.
        val shown = host.run(
            "!intent hev.sockstun.CONNECT", "!intent hev.sockstun.UPDATE_RULES {\"hev.sockstun.RULES\":\"by intent\"}",
            "!intent hev.sockstun.SET_SELECTED_NODE {\"hev.sockstun.NODE_INDEX\":2}"
        )
        assertFalse("the service only logs the selected node", shown.contains("onNodeChanged"))
        assertEquals("by intent", prefs("TProxyServicePrefs").getString("proxy_rules", null))
        assertTrue(GlobalVpnState.isRunning)
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // While connected, exactly one network callback is registered with ConnectivityManager.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)

        // Clearing isRunning by hand imitates a dropped tunnel. Within 1200 ms the keep-alive is
        // expected to bring it back.
        GlobalVpnState.isRunning = false
        host.run("!wait 1200")
        assertTrue("keep-alive restarts the tunnel", GlobalVpnState.isRunning)

        // A DISCONNECT intent is not undone by the keep-alive, and the device is reset to -1.
        host.run("!intent hev.sockstun.DISCONNECT", "!wait 1200")
        assertFalse(GlobalVpnState.isRunning)
        assertEquals(-1, ShadowTProxyService.getDevice())
        // After a revoke, the tunnel stays down and the network callback is unregistered.
        host.run("!intent hev.sockstun.CONNECT", "!revoke", "!wait 1200")
        assertFalse("no keep-alive after a revoke", GlobalVpnState.isRunning)
        assertEquals(0, shadowOf(cm).networkCallbacks.size)
        assertEquals(-1, ShadowTProxyService.getDevice())
    }

    @Test
    fun speedEventsBroadcastBesideOtherThreadsAndNotifyBelowQ() {
        // The traffic callback calls notifyError from another thread. join(300) bounds how long
        // the callback waits, and the outer join waits for that thread to finish. The test then
        // expects no exception and exactly one error delivered.
        val service = Robolectric.buildService(TProxyService::class.java).create().get()
        val errors = mutableListOf<String>()
        var other: Thread? = null
        var failure: Throwable? = null
        ITProxyService.Stub.asInterface(service.onBind(Intent())).registerCallback(object : ITProxyCallback.Stub() {
            override fun onConnectionStateChanged(isConnected: Boolean) {}
            override fun onConnectionStatusChange(status: Int, message: String) {}
            override fun onError(errorMessage: String) { errors.add(errorMessage) }
            override fun onNodeChanged(nodeName: String) {}
            override fun onTrafficStatsUpdated(uploadedBytes: Long, downloadedBytes: Long) {
                other = thread { try { service.notifyError("from a binder thread") } catch (e: Throwable) { failure = e } }
                other!!.join(300)
            }
        })
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to P for the event and restored in finally, so the rest of the run
        // sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            // A "speed_download" event is expected to reach registered callbacks as
            // onTrafficStatsUpdated.
            AndroidEventListener(service).onEvent("speed_download", "7")
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        other!!.join()
        assertNull(failure)
        assertEquals(listOf("from a binder thread"), errors)
        assertEquals("startForeground without a type below Q", 0, service.foregroundServiceType)
    }

    @Test
    fun connectWithParamsAddsPortsAndRefusesEmptyValues() {
        // connectWithParams returns an empty string on success and a message for an empty url or
        // token. Refused calls must not write tunnel.mtu into the config.
        val binder = Robolectric.buildService(TProxyService::class.java).create().get().onBind(Intent())
        val service = ITProxyService.Stub.asInterface(binder)
        val statuses = mutableListOf<String>()
        service.registerCallback(object : ITProxyCallback.Stub() {
            override fun onConnectionStateChanged(isConnected: Boolean) {}
            override fun onConnectionStatusChange(status: Int, message: String) { if (status == 5) statuses.add(message) }
            override fun onError(errorMessage: String) {}
            override fun onNodeChanged(nodeName: String) {}
            override fun onTrafficStatsUpdated(uploadedBytes: Long, downloadedBytes: Long) {}
        })
        assertEquals("服务器地址为空", service.connectWithParams("", "GOOD"))
        assertEquals("认证token为空", service.connectWithParams(url, ""))
        assertNull(ShadowTProxyService.getConfig()["tunnel.mtu"])
        assertEquals("", service.connectWithParams("https://127.0.0.1, 127.0.0.1,$url", "GOOD"))
        // The status-5 callback arrives asynchronously, so the test sleeps 200 ms before checking.
        Thread.sleep(200)
        assertEquals(listOf("https://127.0.0.1:443,127.0.0.1:443,$url"), statuses)
    }
}
