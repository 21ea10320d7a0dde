// Stand-in for Flutter's KeyEventChannel (Flutter's embedding is not served). Called members only.
package io.flutter.embedding.engine.systemchannels;

public class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
