// Stand-in for camera-lifecycle's ProcessCameraProvider (CameraX is not served). Its members do no
// work: they record each call in standin.Calls. Called members only.
package androidx.camera.lifecycle;

import standin.Calls;
import android.content.Context;
import androidx.camera.core.CameraX;

public class ProcessCameraProvider {
    public static Object d(Context context, CameraX cameraX) {
        return Calls.add("ProcessCameraProvider.d", context, cameraX);
    }
}
