// Stand-in for camera-core's Quirk (CameraX is not served). Called members only.
package androidx.camera.core.impl;

public interface Quirk {}
