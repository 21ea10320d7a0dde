/*
 * Checks a_2 in the camera2 workaround package, whose constructor takes a target and a numeric
 * code and whose instances serve as several callback interfaces. Each test builds one, calls the
 * interface method, and expects either a returned value or one Calls.log entry checked by
 * called(). The log is cleared before each test so entries do not carry over.
 */
package r8pieces

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.camera.camera2.internal.compat.workaround.WaitForRepeatingRequestStart
import androidx.camera.camera2.internal.compat.workaround.a_2
import androidx.camera.core.CameraX
import androidx.camera.core.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.Futures
import io.flutter.embedding.android.KeyboardManager.Responder.OnKeyEventHandledCallback
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.webviewflutter.PigeonApiAndroidMessage
import io.flutter.plugins.webviewflutter.PigeonApiJavaScriptChannel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.Calls

/** androidx/camera/camera2/internal/compat/workaround/a_2: each callback and code reaches its call. */
@RunWith(RobolectricTestRunner::class)
class WorkaroundTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before fun clear() = Calls.log.clear()

    @Test fun applyAndCompleters() {
        val cameraX = CameraX()
        a_2(context, 0).apply(cameraX)
        called("ProcessCameraProvider.d", context, cameraX)
        val start = WaitForRepeatingRequestStart()
        val completer = completer()
        a_2(start, 0).attachCompleter(completer)
        called("WaitForRepeatingRequestStart.a", start, completer)
        // With code 3 and a future already holding "done", the future from getFuture is expected
        // to give "done".
        val future = CallbackToFutureAdapter.getFuture(a_2(Futures.immediateFuture("done"), 3))
        assertEquals("done", future.get())
    }

    @Test fun execute() {
        val store = fake<ClientHealthMetricsStore> { _, _ -> "metrics" }
        // The store proxy answers every call with "metrics", and with code 6 execute is expected
        // to return that value.
        assertEquals("metrics", a_2(store, 6).execute())
        val initializer = WorkInitializer()
        a_2(initializer, 0).execute()
        called("WorkInitializer.a", initializer)
    }

    @Test fun singleCallbacks() {
        val view = View(context)
        val opts = Bundle()
        // Expected to return false while still logging the call with its arguments.
        assertFalse(a_2(view, 0).onCommitContent(null, 1, opts))
        called("InputConnectionCompat.a", view, null, 1, opts)
        val image = fake<ImageProxy>()
        val task = TaskCompletionSource<Any>().task
        a_2(image, 0).onComplete(task)
        called("MobileScanner.a", image, task)
        var handled: Boolean? = null
        // The callback is expected to receive the true passed to onFrameworkResponse.
        a_2(OnKeyEventHandledCallback { handled = it }, 0).onFrameworkResponse(true)
        assertEquals(true, handled)
        // Built from an array holding TextView's class, the visitor is expected to accept a
        // TextView and reject a plain View.
        val visitor = a_2(arrayOf(TextView::class.java), 0)
        assertTrue(visitor.run(TextView(context)))
        assertFalse(visitor.run(view))
    }

    @Test fun onMessage() {
        val reply = fake<BasicMessageChannel.Reply>()
        val message = PigeonApiAndroidMessage()
        a_2(message, 12).onMessage("m", reply)
        called("PigeonApiAndroidMessage.Companion.a", message, "m", reply)
        val channel = PigeonApiJavaScriptChannel()
        a_2(channel, 0).onMessage("js", reply)
        called("PigeonApiJavaScriptChannel.Companion.a", channel, "js", reply)
    }
}
