// Stand-in for Flutter's KeyboardManager (Flutter's embedding is not served). Called members only.
package io.flutter.embedding.android;

public class KeyboardManager {
    public interface Responder {
        interface OnKeyEventHandledCallback {
            void onKeyEventHandled(boolean isEventHandled);
        }
    }
}
