// Stand-in for camera-core's SurfaceEdge (CameraX is not served). Its members do no work: they
// record each call in standin.Calls. Called members only.
package androidx.camera.core.processing;

import standin.Calls;

public class SurfaceEdge {
    public static void a(SurfaceEdge edge, int first, int second) {
        Calls.add("SurfaceEdge.a", edge, first, second);
    }
}
