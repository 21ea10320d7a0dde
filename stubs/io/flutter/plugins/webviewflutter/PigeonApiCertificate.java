// Stand-in for webview_flutter's PigeonApiCertificate (Flutter plugins are not served). Its
// Companion.a does no work: it records each call in standin.Calls. Called members only.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;
import standin.Calls;

public class PigeonApiCertificate {
    public static final class Companion {

        public static void a(PigeonApiCertificate api, Object message, BasicMessageChannel.Reply reply) {
            Calls.add("PigeonApiCertificate.Companion.a", api, message, reply);
        }
    }
}
