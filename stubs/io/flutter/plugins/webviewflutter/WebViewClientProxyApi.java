// Stand-in for webview_flutter's WebViewClientProxyApi (Flutter plugins are not served). Its
// clients' members do no work: they record each call in standin.Calls. Called members only.
package io.flutter.plugins.webviewflutter;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import androidx.webkit.WebResourceErrorCompat;
import standin.Calls;

/**
 * Each static method only appends one entry to standin.Calls: its nested class name and its own
 * name, then the client and the other arguments in order. Nothing reaches the view, request,
 * handler or messages it receives.
 */
public class WebViewClientProxyApi {
    public static class WebViewClientCompatImpl {

        public static void g(WebViewClientCompatImpl client, WebView view, WebResourceRequest request, WebResourceErrorCompat error) {
            Calls.add("WebViewClientCompatImpl.g", client, view, request, error);
        }

        public static void C(WebViewClientCompatImpl client, WebView view, SslErrorHandler handler, SslError error) {
            Calls.add("WebViewClientCompatImpl.C", client, view, handler, error);
        }

        public static void a(WebViewClientCompatImpl client, WebView view, Message dontResend, Message resend) {
            Calls.add("WebViewClientCompatImpl.a", client, view, dontResend, resend);
        }

        public static void c(WebViewClientCompatImpl client, WebView view, WebResourceRequest request, WebResourceResponse response) {
            Calls.add("WebViewClientCompatImpl.c", client, view, request, response);
        }

        public static void o(WebViewClientCompatImpl client, WebView view, WebResourceRequest request) {
            Calls.add("WebViewClientCompatImpl.o", client, view, request);
        }

        public static void A(WebViewClientCompatImpl client, WebView view, ClientCertRequest request) {
            Calls.add("WebViewClientCompatImpl.A", client, view, request);
        }
    }

    public static class WebViewClientImpl {

        public static void n(WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceResponse response) {
            Calls.add("WebViewClientImpl.n", client, view, request, response);
        }

        public static void k(WebViewClientImpl client, WebView view, Message dontResend, Message resend) {
            Calls.add("WebViewClientImpl.k", client, view, dontResend, resend);
        }

        public static void b(WebViewClientImpl client, WebView view, SslErrorHandler handler, SslError error) {
            Calls.add("WebViewClientImpl.b", client, view, handler, error);
        }

        public static void w(WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceError error) {
            Calls.add("WebViewClientImpl.w", client, view, request, error);
        }

        public static void t(WebViewClientImpl client, WebView view, WebResourceRequest request) {
            Calls.add("WebViewClientImpl.t", client, view, request);
        }

        public static void B(WebViewClientImpl client, WebView view, ClientCertRequest request) {
            Calls.add("WebViewClientImpl.B", client, view, request);
        }
    }
}
