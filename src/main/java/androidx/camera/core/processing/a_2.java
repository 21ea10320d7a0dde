/*
 * Defers one four-argument call so it can be queued and run later as a Runnable. run switches on a
 * and casts b, c, d and e to the parameter types of the chosen static helper, so each code fixes
 * what the four fields must hold. A wrong combination is accepted at construction and fails only
 * when run executes, with a ClassCastException. Codes 4 to 11 all route WebView client events,
 * split between a compat and a plain client implementation.
 */
package androidx.camera.core.processing;

import android.content.Context;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.webkit.WebResourceErrorCompat;
import androidx.work.Configuration;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.appsflyer.internal.AFc1bSDK;
import com.appsflyer.internal.AFj1rSDK;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.List;

public final class a_2 implements Runnable {

	// Selects which task body runs.
	public final int a;
	
	public final Object b;
	public final Object c;
	public final Object d;
	public final Object e;
		
	/**
	 * The code comes first here, and all fields are final, so the captured arguments cannot change
	 * between queuing and running.
	 */
	public a_2(int type, Object first, Object second, Object third, Object fourth) {
		this.a = type;
		this.b = first;
		this.c = second;
		this.d = third;
		this.e = fourth;
	}

	@Override
	public void run() {
		// Codes 0 to 10 are explicit; any other value, e.g. 11 or a negative number, runs the
		// default branch, which expects a WebViewClientImpl and a WebResourceError.
		switch(a) {
			case 0: DefaultSurfaceProcessor.k(
					(DefaultSurfaceProcessor) b,
					(DynamicRange) c,
					(ShaderProvider) d,
					(CallbackToFutureAdapter.Completer) e
					);
				break;
			// In this branch b is a List, not a receiver object, followed by the id, the
			// Configuration and the database in that order.
			case 1: Schedulers.b(
					(List) b,
					(WorkGenerationalId) c,
					(Configuration) d,
					(WorkDatabase) e
					);
				break;
			case 2: AFj1rSDK.d(
					(AFj1rSDK) b,
					(Context) c,
					(Runnable) d,
					(AFc1bSDK) e
					);
				break;
			case 3: DefaultScheduler.a(
					(DefaultScheduler) b,
					(TransportContext) c,
					(TransportScheduleCallback) d,
					(EventInternal) e
					);
				break;
			case 4: WebViewClientProxyApi.WebViewClientCompatImpl.g(
					(WebViewClientProxyApi.WebViewClientCompatImpl) b,
					(WebView) c,
					(WebResourceRequest) d,
					(WebResourceErrorCompat) e
					);
				break;
			case 5: WebViewClientProxyApi.WebViewClientCompatImpl.C(
					(WebViewClientProxyApi.WebViewClientCompatImpl) b,
					(WebView) c,
					(SslErrorHandler) d,
					(SslError) e
					);
				break;
			// Both d and e are Message objects and pass through in stored order, so swapping them
			// at construction swaps them at the call.
			case 6: WebViewClientProxyApi.WebViewClientCompatImpl.a(
					(WebViewClientProxyApi.WebViewClientCompatImpl) b,
					(WebView) c,
					(Message) d,
					(Message) e
					);
				break;
			case 7: WebViewClientProxyApi.WebViewClientCompatImpl.c(
					(WebViewClientProxyApi.WebViewClientCompatImpl) b,
					(WebView) c,
					(WebResourceRequest) d,
					(WebResourceResponse) e
					);
				break;
			case 8: WebViewClientProxyApi.WebViewClientImpl.n(
					(WebViewClientProxyApi.WebViewClientImpl) b,
					(WebView) c,
					(WebResourceRequest) d,
					(WebResourceResponse) e
					);
				break;
			case 9: WebViewClientProxyApi.WebViewClientImpl.k(
					(WebViewClientProxyApi.WebViewClientImpl) b,
					(WebView) c,
					(Message) d,
					(Message) e
					);
				break;
			case 10: WebViewClientProxyApi.WebViewClientImpl.b(
					(WebViewClientProxyApi.WebViewClientImpl) b,
					(WebView) c,
					(SslErrorHandler) d,
					(SslError) e
					);
				break;
			// Unlike code 4, which takes a WebResourceErrorCompat, this branch needs the platform
			// WebResourceError in e.
			default: WebViewClientProxyApi.WebViewClientImpl.w(
					(WebViewClientProxyApi.WebViewClientImpl) b,
					(WebView) c,
					(WebResourceRequest) d,
					(WebResourceError) e
					);
				break;
		}
	}
	
}
