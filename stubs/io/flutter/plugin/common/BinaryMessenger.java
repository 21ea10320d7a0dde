// Stand-in for Flutter's BinaryMessenger (Flutter's embedding is not served). Without an engine there
// is no codec: calls travel as MethodCall objects. send() routes a call to the handler set for its
// channel name and answers the sender once; what plugins send to Dart waits here until the Dart
// side (the host program) listens.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public interface DartListener {
        void onCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Object[]> pending = new ArrayList<>();
    private DartListener dart;

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    synchronized void toDart(String channel, MethodCall call) {
        if (dart == null) pending.add(new Object[] {channel, call});
        else dart.onCall(channel, call);
    }

    public synchronized void setDartListener(DartListener listener) {
        dart = listener;
        for (Object[] p : pending) listener.onCall((String) p[0], (MethodCall) p[1]);
        pending.clear();
    }

    /**
     * Sends a call from Dart; with no handler on the channel the reply is notImplemented. A handler that
     * throws is answered as the engine does: an error with code "error" and the exception's message.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.Result once = new MethodChannel.Result() {
            private boolean done;

            private void submit() {
                if (done) throw new IllegalStateException("Reply already submitted");
                done = true;
            }

            @Override public void success(Object result) { submit(); reply.success(result); }

            @Override public void error(String code, String message, Object details) {
                submit();
                reply.error(code, message, details);
            }

            @Override public void notImplemented() { submit(); reply.notImplemented(); }
        };
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) once.notImplemented();
        else {
            try {
                handler.onMethodCall(call, once);
            } catch (RuntimeException e) {
                once.error("error", e.getMessage(), null);
            }
        }
    }
}
