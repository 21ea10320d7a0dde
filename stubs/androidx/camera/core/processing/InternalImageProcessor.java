// Stand-in for camera-core's InternalImageProcessor (CameraX is not served). Its members do no
// work: they record each call in standin.Calls. Called members only.
package androidx.camera.core.processing;

import standin.Calls;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.camera.core.ImageProcessor;

public class InternalImageProcessor {
    public static void a(InternalImageProcessor processor, ImageProcessor.Request request, CallbackToFutureAdapter.Completer completer) {
        Calls.add("InternalImageProcessor.a", processor, request, completer);
    }
}
