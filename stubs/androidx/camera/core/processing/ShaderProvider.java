// Stand-in for camera-core's ShaderProvider (CameraX is not served). Called members only.
package androidx.camera.core.processing;

public interface ShaderProvider {}
