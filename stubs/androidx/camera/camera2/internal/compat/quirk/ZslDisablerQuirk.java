// Stand-in for camera-camera2's ZslDisablerQuirk (CameraX is not served). Its device check is not
// here: it selects no device. Called members only.
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

public class ZslDisablerQuirk implements Quirk {
    static boolean load() {
        return false;
    }
}
