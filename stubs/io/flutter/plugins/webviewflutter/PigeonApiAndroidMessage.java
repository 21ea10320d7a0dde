// Stand-in for webview_flutter's PigeonApiAndroidMessage (Flutter plugins are not served). Its
// Companion.a does no work: it records each call in standin.Calls. Called members only.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;
import standin.Calls;

public class PigeonApiAndroidMessage {
    public static final class Companion {

        public static void a(PigeonApiAndroidMessage api, Object message, BasicMessageChannel.Reply reply) {
            Calls.add("PigeonApiAndroidMessage.Companion.a", api, message, reply);
        }
    }
}
