// Stand-in for camera-camera2's WaitForRepeatingRequestStart (CameraX is not served). Its members
// do no work: they record each call in standin.Calls. Called members only.
package androidx.camera.camera2.internal.compat.workaround;

import standin.Calls;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class WaitForRepeatingRequestStart {
    public static Object a(WaitForRepeatingRequestStart workaround, CallbackToFutureAdapter.Completer completer) {
        return Calls.add("WaitForRepeatingRequestStart.a", workaround, completer);
    }
}
