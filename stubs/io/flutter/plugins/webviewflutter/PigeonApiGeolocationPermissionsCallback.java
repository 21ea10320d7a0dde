// Stand-in for webview_flutter's PigeonApiGeolocationPermissionsCallback (Flutter plugins are not
// served). Its Companion.a does no work: it records each call in standin.Calls. Called members
// only.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;
import standin.Calls;

public class PigeonApiGeolocationPermissionsCallback {
    public static final class Companion {

        public static void a(PigeonApiGeolocationPermissionsCallback api, Object message, BasicMessageChannel.Reply reply) {
            Calls.add("PigeonApiGeolocationPermissionsCallback.Companion.a", api, message, reply);
        }
    }
}
