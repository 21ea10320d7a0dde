/*
 * Runs under Robolectric and checks four helpers against platform objects. A dispatcher proxy
 * built with fake adds the arguments of every call made on it to registered, so back-callback
 * registration can be compared as a priority and callback pair. Flag helpers are compared with
 * platform constants or fixed values, the image reader builder is configured and built so its
 * settings can be read back, and the certificate check receives a session proxy whose
 * getPeerCertificates throws.
 */
package r8pieces

import android.app.NotificationManager
import android.content.pm.PackageManager
import android.media.ImageReader
import android.view.View
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.c_2
import app.info.PackageFlags
import compat.display.DisplayCompat
import compat.platform.AndroidCompat
import download.ssl.DownloadSslVerifier
import io.flutter.embedding.android.FlutterView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

/** PackageFlags, DisplayCompat, AndroidCompat and DownloadSslVerifier on SDK 35, one test each. */
@RunWith(RobolectricTestRunner::class)
class CompatTest {
    private val context = RuntimeEnvironment.getApplication()
    private val registered = mutableListOf<Any?>()
    /**
     * Records arguments whatever method is called; JUnit builds a new instance per test, so the
     * list starts empty in each.
     */
    private val dispatcher = fake<OnBackInvokedDispatcher> { _, args -> registered.addAll(args) }

    @Test fun packageFlags() {
        assertEquals(128L, PackageFlags.getApplicationInfoFlags().value)
        assertEquals(640L, PackageFlags.getComponentFlags().value)
        assertEquals(PackageManager.GET_SIGNING_CERTIFICATES.toLong(), PackageFlags.getSignedPackageInfoFlags().value)
        var backs = 0
        val callback = c_2 { backs++ }
        // Expected to return the same object, and to throw ClassCastException for a String.
        assertSame(callback, PackageFlags.asBackCallback(callback))
        assertThrows(ClassCastException::class.java) { PackageFlags.asBackCallback("no callback") }
        PackageFlags.registerBackCallback(dispatcher, callback)
        assertEquals(listOf(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback), registered)
        // c_2 runs the lambda it was built with, so backs becomes 1.
        callback.onBackInvoked()
        assertEquals(1, backs)
    }

    @Test fun displayCompat() {
        assertEquals(PackageManager.MATCH_DEFAULT_ONLY.toLong(), DisplayCompat.defaultResolveFlags().value)
        val builder = DisplayCompat.newImageReaderBuilder(64, 48)
        DisplayCompat.setMaxImageCount(builder)
        DisplayCompat.setImageBufferCount(builder)
        DisplayCompat.setPrivateImageFormat(builder)
        DisplayCompat.setUsageFlags(builder)
        val reader: ImageReader = builder.build()
        // After the four setters the test expects width 64, height 48, 4 images and format 34.
        assertEquals(listOf(64, 48, 4, 34), listOf(reader.width, reader.height, reader.maxImages, reader.imageFormat))
        assertEquals(256L, reader.usage)
        val view = View(context)
        DisplayCompat.disableHandwriting(view)
        assertFalse(view.isAutoHandwritingEnabled)
        val callback = c_2 {}
        DisplayCompat.registerBackCallback(dispatcher, callback)
        assertEquals(listOf(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback), registered)
    }

    @Test fun androidCompat() {
        val channel = AndroidCompat.createVpnNotificationChannel()
        assertEquals(listOf("vpn_service", "VPN Service", NotificationManager.IMPORTANCE_LOW),
            listOf(channel.id, channel.name, channel.importance))
        assertNull(AndroidCompat.asAutofillCallback(null))
        assertThrows(ClassCastException::class.java) { AndroidCompat.asAutofillCallback("no callback") }
        // The range is expected in lower case.
        assertEquals("en-us", AndroidCompat.toLanguageRange("en-US").range)
        val view = FlutterView(context)
        AndroidCompat.setImportantForAutofillYes(view)
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.importantForAutofill)
    }

    @Test fun downloadSslVerifierRejectsAnUnverifiedPeer() {
        val session = fake<SSLSession> { name, _ ->
            if (name == "getPeerCertificates") throw SSLPeerUnverifiedException("no certificate") else null
        }
        // A session whose peer certificates cannot be read must fail verification.
        assertFalse(DownloadSslVerifier().verify("example.com", session))
    }
}
