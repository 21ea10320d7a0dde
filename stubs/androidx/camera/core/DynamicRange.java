// Stand-in for camera-core's DynamicRange (CameraX is not served). Called members only.
package androidx.camera.core;

public class DynamicRange {}
