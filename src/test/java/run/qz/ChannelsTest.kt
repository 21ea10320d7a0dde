package run.qz

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import run.qz.qz_app.MainActivity

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private fun call(activity: MainActivity, channel: String, method: String, args: Any? = null): String {
        var reply = "none"
        activity.flutterEngine!!.dartExecutor.send(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(code: String, message: String?, details: Any?) { reply = "error $code" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    @Test
    fun speedTestChannelAnswers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("success Plugin is working!", call(activity, "node_speed_test", "test"))
    }
}
