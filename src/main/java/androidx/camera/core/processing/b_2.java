/*
 * Defers one three-argument call to a static helper chosen by a. When run executes, b, c and d are
 * cast to that helper's parameter types. The general constructor takes the code last and stores
 * its three arguments into b, c and d in that order. A second constructor fixes code 8 for one
 * call shape and fills c and d the other way round. A mismatch between code and stored types shows
 * up only when run executes.
 */
package androidx.camera.core.processing;

import android.content.Context;
import android.content.Intent;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.camera.core.ImageProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.room.QueryInterceptorDatabase;
import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;

import com.appsflyer.internal.AFa1uSDK;
import com.appsflyer.internal.AFi1bSDK;
import com.appsflyer.internal.AFj1rSDK;
import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.List;
import java.util.Map;

import run.qz.vpn_service.VpnServicePlugin;

public final class b_2
        implements Runnable {

    // Selects which task body runs.
    public final int a;

    public final Object b;
    /**
     * Declared before c, but each constructor assigns by name, so the declaration order has no
     * effect.
     */
    public final Object d;
    public final Object c;

    /**
     * kind comes last, the opposite of the four-argument Runnable in this package.
     */
    public b_2(Object first, Object second, Object third, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
        this.d = third;
    }

    /**
     * Stores event in d and callback in c, so case 8 passes d before c to restore the sdk, event,
     * callback order. Building code 8 through the general constructor would need second to be the
     * callback and third the event.
     */
    public b_2(AFj1rSDK sdk, AFi1bSDK event, Runnable callback) {
        a = 8;
        b = sdk;
        d = event;
        c = callback;
    }
    
    @Override
    public void run() {
        // Codes 0 to 12 are explicit; any other value runs the VPN plugin branch, so b, c and d
        // must then be the plugin, a result and a String.
        switch(a) {
            case 0: DefaultSurfaceProcessor
                        .j(
                                (DefaultSurfaceProcessor) b,
                                (Runnable) c,
                                (Runnable) d);
                break;
            case 1: InternalImageProcessor
                        .a(
                                (InternalImageProcessor) b,
                                (ImageProcessor.Request) c,
                                (CallbackToFutureAdapter.Completer) d);
                break;
            case 2: SurfaceProcessorNode
                            .b(
                                    (SurfaceProcessorNode) b,
                                    (SurfaceEdge) c,
                                    (Map.Entry) d);
                break;
            // Codes 3 and 4 call different helpers that both take a query String in c; they differ
            // in whether d holds an Object array or a List.
            case 3: QueryInterceptorDatabase
                            .d(
                                    (QueryInterceptorDatabase) b,
                                    (String) c,
                                    (Object[]) d);
                break;
            case 4: QueryInterceptorDatabase
                        .e(
                                (QueryInterceptorDatabase) b,
                                (String) c,
                                (List) d);
                break;
            case 5: Processor
                        .c(
                                (Processor) b,
                                (ListenableFuture) c,
                                (WorkerWrapper) d);
                break;
            case 6: WorkerUpdater
                        .b((SettableFuture) b,
                                (WorkManagerImpl) c,
                                (WorkRequest) d);
                break;
            case 7: AFa1uSDK
                        .g(
                                (AFa1uSDK) b,
                                (Context) c,
                                (Intent) d);
                break;
            case 8: 
                // The cast order follows the dedicated constructor: b is the sdk, d the event and
                // c the callback.
                AFj1rSDK
                    .c(
                        (AFj1rSDK) b,
                        (AFi1bSDK) d,
                        (Runnable) c);
                break;
            case 9: WebViewClientProxyApi.WebViewClientCompatImpl
                        .o(
                                (WebViewClientProxyApi.WebViewClientCompatImpl) b,
                                (WebView) c,
                                (WebResourceRequest) d);
                break;
            case 10:WebViewClientProxyApi.WebViewClientCompatImpl
                        .A(
                                (WebViewClientProxyApi.WebViewClientCompatImpl) b,
                                (WebView) c,
                                (ClientCertRequest) d);
                break;
            case 11:WebViewClientProxyApi.WebViewClientImpl
                        .t(
                                (WebViewClientProxyApi.WebViewClientImpl) b,
                                (WebView) c,
                                (WebResourceRequest) d);
                break;
            case 12:WebViewClientProxyApi.WebViewClientImpl
                        .B(
                                (WebViewClientProxyApi.WebViewClientImpl) b,
                                (WebView) c,
                                (ClientCertRequest) d);
                break;
            default: VpnServicePlugin
                        .updateRulesLater((VpnServicePlugin) b,
                                (MethodChannel.Result) c,
                                (String) d);
                break;
        }
    }
}
