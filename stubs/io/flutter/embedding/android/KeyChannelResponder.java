// Stand-in for Flutter's KeyChannelResponder (Flutter's embedding is not served). a hands the
// framework's handled flag to the callback. Called members only.
package io.flutter.embedding.android;

public class KeyChannelResponder {
    public static void a(KeyboardManager.Responder.OnKeyEventHandledCallback callback, boolean isEventHandled) {
        callback.onKeyEventHandled(isEventHandled);
    }
}
