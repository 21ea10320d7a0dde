// Stand-in for camera-core's DefaultSurfaceProcessor (CameraX is not served), a renderer. Its
// members do no work: they record each call in standin.Calls. Called members only.
package androidx.camera.core.processing;

import standin.Calls;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.camera.core.DynamicRange;

public class DefaultSurfaceProcessor {
    /**
     * Starts no GL thread and creates no OpenGL context, unlike camera-core, whose constructor
     * sets both up.
     */
    public DefaultSurfaceProcessor(DynamicRange dynamicRange) {
        Calls.add("new DefaultSurfaceProcessor", dynamicRange);
    }

    public static void k(DefaultSurfaceProcessor processor, DynamicRange dynamicRange, ShaderProvider shaderProvider, CallbackToFutureAdapter.Completer completer) {
        Calls.add("DefaultSurfaceProcessor.k", processor, dynamicRange, shaderProvider, completer);
    }

    public static void j(DefaultSurfaceProcessor processor, Runnable first, Runnable second) {
        Calls.add("DefaultSurfaceProcessor.j", processor, first, second);
    }

    public static void f() {
        Calls.add("DefaultSurfaceProcessor.f");
    }

    public static Object e(DefaultSurfaceProcessor processor, DynamicRange dynamicRange, ShaderProvider shaderProvider, CallbackToFutureAdapter.Completer completer) {
        return Calls.add("DefaultSurfaceProcessor.e", processor, dynamicRange, shaderProvider, completer);
    }
}
