// Stand-in for camera-core's CameraRepository (CameraX is not served). Its members do no work: they
// record each call in standin.Calls. Called members only.
package androidx.camera.core.impl;

import standin.Calls;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class CameraRepository {
    public static Object a(CameraRepository repository, CallbackToFutureAdapter.Completer completer) {
        return Calls.add("CameraRepository.a", repository, completer);
    }
}
