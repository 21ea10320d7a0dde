// Stand-in for camera-core's LiveDataObservable (CameraX is not served). Its members do no work:
// they record each call in standin.Calls. Called members only.
package androidx.camera.core.impl;

import standin.Calls;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class LiveDataObservable {
    public static Object d(LiveDataObservable observable, CallbackToFutureAdapter.Completer completer) {
        return Calls.add("LiveDataObservable.d", observable, completer);
    }
}
