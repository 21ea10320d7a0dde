// Stand-in for camera-core's SurfaceProcessorNode (CameraX is not served). Its members do no work:
// they record each call in standin.Calls. Called members only.
package androidx.camera.core.processing;

import standin.Calls;
import java.util.Map;

public class SurfaceProcessorNode {
    public static void b(SurfaceProcessorNode node, SurfaceEdge edge, Map.Entry entry) {
        Calls.add("SurfaceProcessorNode.b", node, edge, entry);
    }
}
