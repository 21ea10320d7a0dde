// Stand-in for camera-camera2's StillCaptureFlashStopRepeatingQuirk (CameraX is not served). Called
// members only.
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

public class StillCaptureFlashStopRepeatingQuirk implements Quirk {}
