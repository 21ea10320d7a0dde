// Stand-in for camera-camera2's Nexus4AndroidLTargetAspectRatioQuirk (CameraX is not served). Its
// device check is not here: it selects no device. a is the static that DeviceQuirks reads to load
// the class. Called members only.
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

public class Nexus4AndroidLTargetAspectRatioQuirk implements Quirk {
    public static int a;
}
