/*
 * Robolectric tests open the app through a Host harness, feed it text command lines and check the
 * printed transcript, shared preferences and the GlobalVpnState singleton. Host.run points the
 * host's out at a fresh UTF-8 buffer before sending lines, so each call returns only what those
 * lines printed, and openHost does the same around open(). Tests that depend on launch behaviour
 * seed the preferences before opening the host, and prefs reads the same stores afterwards to
 * check what was kept or removed.
 */
package run.qz

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import run.qz.host.Host
import run.qz.qz_app.MainActivity
import run.qz.vpn_service.GlobalVpnState
import run.qz.vpn_service.ScreenStateReceiver
import run.qz.vpn_service.isMyVpnServiceInitialized

/** Runs lines through the start's host and returns what it printed. */
fun Host.run(vararg lines: String): String {
    // A new buffer on every call drops earlier output. Autoflush is on and the encoding is fixed
    // to UTF-8 so that toString sees every byte, including the non-ASCII expected replies.
    val buffer = ByteArrayOutputStream()
    out = PrintStream(buffer, true, "UTF-8")
    lines.forEach { line(it) }
    return buffer.toString("UTF-8")
}

/**
 * Reads the Robolectric application's private SharedPreferences by name, so tests can seed and
 * inspect the stores the app uses.
 */
fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

@RunWith(RobolectricTestRunner::class)
class StartTest {
    // out is set before open() so the launch transcript is captured. Later host.run calls swap out
    // again, so this buffer holds only what open() printed.
    private fun openHost(): Pair<Host, String> {
        val host = Host()
        val buffer = ByteArrayOutputStream()
        host.out = PrintStream(buffer, true, "UTF-8")
        host.open()
        return host to buffer.toString("UTF-8")
    }

    @Test
    fun launchRestoresStateAndReplaysRecentStatusOnly() {
        // Seeds a running state with status -3 stamped now, so the launch finds a recent status to
        // replay.
        prefs("VpnServicePrefs").edit().putString("current_region_name", "Osaka").putBoolean("is_running", true)
            .putInt("last_status_code", -3).putString("last_status_message", "bad token")
            .putLong("last_status_time", System.currentTimeMillis()).commit()
        val (host, shown) = openHost()
        assertTrue(shown, shown.contains("launched MainActivity (theme LaunchTheme)"))
        assertTrue(shown, shown.contains("""onConnectionStatusChange {"status":-3,"message":"bad token","isReplay":true}"""))
        assertEquals("Osaka", GlobalVpnState.currentNode)
        assertTrue(GlobalVpnState.isRunning)
        // The replayed status is expected to be consumed and removed from the store.
        assertFalse(prefs("VpnServicePrefs").contains("last_status_code"))

        // The message key was already removed. This status is stamped 3 × 3,600,000 ms =
        // 10,800,000 ms in the past, and a relaunch is expected to drop it without replaying, yet
        // still clear the key.
        prefs("VpnServicePrefs").edit().putInt("last_status_code", -3)
            .putLong("last_status_time", System.currentTimeMillis() - 3 * 3600_000L).commit()
        val again = host.run("!relaunch")
        assertFalse(again, again.contains("isReplay"))
        assertFalse(prefs("VpnServicePrefs").contains("last_status_code"))
    }

    @Test
    fun speedTestChannelAnswersEachMethod() {
        // Each line is "channel method [JSON args]". Replies print as "channel method: success
        // <JSON>", "error <code>" or "not implemented".
        val shown = openHost().first.run(
            "node_speed_test test", "node_speed_test startSpeedTest {}", "node_speed_test stopSpeedTest",
            "node_speed_test other"
        )
        assertTrue(shown, shown.contains("node_speed_test test: success \"Plugin is working!\""))
        // An empty object is rejected with INVALID_PARAMS. VpnTest passes a list of nodes instead.
        assertTrue(shown, shown.contains("node_speed_test startSpeedTest: error INVALID_PARAMS"))
        assertTrue(shown, shown.contains("node_speed_test stopSpeedTest: success true"))
        assertTrue(shown, shown.contains("node_speed_test other: not implemented"))
    }

    @Test
    fun prepareAsksForVpnPermissionOnce() {
        val host = openHost().first
        // The "!vpn-permission" line answers the permission dialog. A deny makes prepare return
        // false and leaves isMyVpnServiceInitialized false.
        assertTrue(host.run("vpn_service prepare", "!vpn-permission deny").contains("vpn_service prepare: success false"))
        assertFalse(isMyVpnServiceInitialized)
        assertTrue(host.run("vpn_service prepare", "!vpn-permission ok").contains("vpn_service prepare: success true"))
        assertTrue(isMyVpnServiceInitialized)
        val again = host.run("vpn_service prepare", "!vpn-permission ok")
        // Once permission is granted, a later prepare is expected to succeed without showing the
        // dialog again.
        assertTrue(again, again.contains("vpn_service prepare: success true") && again.contains("no permission dialog"))
    }

    @Test
    fun boundChannelCallsAnswer() {
        val shown = openHost().first.run(
            "vpn_service testAidlConnection", "vpn_service runNetworkTest {\"url\":\"u\",\"token\":\"t\"}",
            "vpn_service unknown"
        )
        // The expected reply contains non-ASCII text, which matches only because Host.run decodes
        // the buffer as UTF-8.
        assertTrue(shown, shown.contains("vpn_service testAidlConnection: success \"AIDL连接正常\""))
        assertTrue(shown, shown.contains("vpn_service runNetworkTest: success null"))
        assertTrue(shown, shown.contains("vpn_service unknown: not implemented"))
    }

    @Test
    fun unboundCallsKeepStateOnly() {
        // MainActivity is built directly, with no Host and no permission step, and calls go
        // through the engine's DartExecutor. Replies are collected in order: success values as
        // they are, errors as their code, and notImplemented as a marker string.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val replies = mutableListOf<Any?>()
        fun call(method: String, args: Any?) = activity.flutterEngine!!.dartExecutor.send("vpn_service", MethodCall(method, args),
            object : MethodChannel.Result {
                override fun success(result: Any?) { replies.add(result) }
                override fun error(code: String, message: String?, details: Any?) { replies.add(code) }
                override fun notImplemented() { replies.add("notImplemented") }
            })
        call("setCurrentNodeDisplayName", mapOf("displayName" to "Tokyo"))
        call("isRunning", null)
        call("updateProxyMode", mapOf("isGlobal" to true))
        // In call order, setCurrentNodeDisplayName returns true, isRunning returns false and
        // updateProxyMode returns true. The name and the global mode are still stored.
        assertEquals(listOf<Any?>(true, false, true), replies)
        assertEquals("Tokyo", prefs("VpnServicePrefs").getString("current_region_name", null))
        assertTrue(GlobalVpnState.isGlobalMode)
    }

    @Test
    fun screenReceiverHearsScreenBroadcasts() {
        val host = openHost().first
        val app = RuntimeEnvironment.getApplication()
        // single() fails unless exactly one ScreenStateReceiver is registered after open, and that
        // receiver's filter must hold three actions.
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is ScreenStateReceiver }
        assertEquals(3, receiver.intentFilter.countActions())
        host.run("!screen off", "!screen present")
        // Screen on and user present are expected to log under one shared prefix, so two log
        // prefixes cover the three actions.
        val logs = ShadowLog.getLogsForTag("VpnServicePlugin").map { it.msg }
        assertTrue(logs.toString(), logs.any { it.startsWith("ACTION_SCREEN_OFF") })
        assertTrue(logs.toString(), logs.any { it.startsWith("ACTION_SCREEN_ON/USER_PRESENT") })
    }
}
