// Stand-in for Flutter's BasicMessageChannel (Flutter's embedding is not served). Called members
// only.
package io.flutter.plugin.common;

public class BasicMessageChannel {
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {}
}
