// Stand-in for camera-core's ImageProxy (CameraX is not served). Called members only.
package androidx.camera.core;

public interface ImageProxy {}
