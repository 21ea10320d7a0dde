// Stand-in for camera-core's CameraX (CameraX is not served). Called members only.
package androidx.camera.core;

public class CameraX {}
