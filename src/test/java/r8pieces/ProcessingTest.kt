/*
 * Checks that the dispatcher classes of androidx.camera.core.processing reach the expected call,
 * each chosen by a numeric code or by its constructor's argument types. Calls.log is emptied
 * before every test, and called() then requires exactly one entry naming the target followed by
 * the arguments in order. Arguments are plain instances or fake proxies, and completer() supplies
 * a Completer where one is needed.
 */
package r8pieces

import android.app.Activity
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.camera.core.DynamicRange
import androidx.camera.core.processing.*
import androidx.concurrent.futures.CallbackToFutureAdapter
import org.robolectric.RuntimeEnvironment
import androidx.window.area.WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer
import com.appsflyer.internal.AFi1bSDK
import com.appsflyer.internal.AFj1rSDK
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientImpl
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.Calls

/** The dispatchers of androidx/camera/core/processing: each code reaches its call with its arguments. */
@RunWith(RobolectricTestRunner::class)
class ProcessingTest {
    private val range = DynamicRange()
    private val shader = object : ShaderProvider {}
    private val processor = DefaultSurfaceProcessor(range)

    /**
     * Empties the log so called() sees only this test's entries.
     */
    @Before fun clear() = Calls.log.clear()

    @Test fun a_2() {
        val completer = completer()
        a_2(0, processor, range, shader, completer).run()
        called("DefaultSurfaceProcessor.k", processor, range, shader, completer)
        val client = WebViewClientImpl()
        val view = WebView(RuntimeEnvironment.getApplication())
        val request = fake<WebResourceRequest>()
        val error = object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = ""
        }
        // Codes 11 and 99 are both expected to reach WebViewClientImpl.w with the same arguments.
        for (code in listOf(11, 99)) {
            a_2(code, client, view, request, error).run()
            called("WebViewClientImpl.w", client, view, request, error)
        }
    }

    @Test fun b_2() {
        val first = Runnable {}
        val second = Runnable {}
        b_2(processor, first, second, 0).run()
        called("DefaultSurfaceProcessor.j", processor, first, second)
        val sdk = AFj1rSDK()
        val event = AFi1bSDK()
        b_2(sdk, event, first).run()
        called("AFj1rSDK.c", sdk, event, first)
        val client = WebViewClientImpl()
        b_2(client, null, null, 12).run()
        called("WebViewClientImpl.B", client, null, null)
    }

    @Test fun e_2() {
        e_2(0).run()
        called("DefaultSurfaceProcessor.f")
        e_2(1).run()
        called("AFj1rSDK.e")
        e_2(5).run()
        called("AlarmManagerSchedulerBroadcastReceiver.a")
    }

    @Test fun g() {
        CallbackToFutureAdapter.getFuture(g(processor, range, shader))
        // The completer is created inside getFuture, so only its type is checked, not its
        // identity.
        val call = Calls.log.single()
        assertEquals(listOf("DefaultSurfaceProcessor.e", processor, range, shader), call.take(4))
        assertTrue(call[4] is CallbackToFutureAdapter.Completer<*>)
        Calls.log.clear()
        val scheduler = DefaultScheduler()
        val context = TransportContext()
        val event = EventInternal()
        g(scheduler, context, event).execute()
        called("DefaultScheduler.b", scheduler, context, event)
    }

    @Test fun i() {
        // Applied to a range, i(0) is expected to return a new DefaultSurfaceProcessor and log its
        // construction.
        assertTrue(i(0).apply(range) is DefaultSurfaceProcessor)
        called("new DefaultSurfaceProcessor", range)
        val specs = listOf("spec")
        i(1).apply(specs)
        called("WorkSpec.a", specs)
        i(2).apply(5L)
        called("PreferenceUtils.a", 5L)
        i(0).log("loaded")
        called("FlutterJNI.b", "loaded")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        // The same i(0) is expected to return false for the view before it holds focus and true
        // once it does.
        assertFalse(i(0).run(view))
        view.isFocusable = true
        view.requestFocus()
        assertTrue(i(0).run(view))
    }

    @Test fun m() {
        val edge = SurfaceEdge()
        // The overload is chosen by argument types: a SurfaceEdge with two ints, or two ints with
        // a consumer.
        m(edge, 1, 2).run()
        called("SurfaceEdge.a", edge, 1, 2)
        val consumer = RearDisplayPresentationSessionConsumer()
        m(3, 4, consumer).run()
        called("RearDisplayPresentationSessionConsumer.a", 3, 4, consumer)
    }
}
