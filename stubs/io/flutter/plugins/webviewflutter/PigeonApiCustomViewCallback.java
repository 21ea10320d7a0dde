// Stand-in for webview_flutter's PigeonApiCustomViewCallback (Flutter plugins are not served). Its
// Companion.a does no work: it records each call in standin.Calls. Called members only.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;
import standin.Calls;

public class PigeonApiCustomViewCallback {
    public static final class Companion {

        public static void a(PigeonApiCustomViewCallback api, Object message, BasicMessageChannel.Reply reply) {
            Calls.add("PigeonApiCustomViewCallback.Companion.a", api, message, reply);
        }
    }
}
