// Stand-in for Flutter's FlutterJNI (Flutter's embedding is not served). Its members do no work:
// they record each call in standin.Calls. Called members only.
package io.flutter.embedding.engine;

import standin.Calls;

public class FlutterJNI {
    public static void b(String message) {
        Calls.add("FlutterJNI.b", message);
    }
}
