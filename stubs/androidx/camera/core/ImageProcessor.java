// Stand-in for camera-core's ImageProcessor (CameraX is not served). Called members only.
package androidx.camera.core;

public interface ImageProcessor {
    interface Request {}
}
