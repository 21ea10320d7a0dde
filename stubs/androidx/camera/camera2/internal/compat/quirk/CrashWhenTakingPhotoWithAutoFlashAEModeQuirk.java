// Stand-in for camera-camera2's CrashWhenTakingPhotoWithAutoFlashAEModeQuirk (CameraX is not
// served). Its device check is not here: it selects no device. Called members only.
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;
import java.util.List;

public class CrashWhenTakingPhotoWithAutoFlashAEModeQuirk implements Quirk {
    static final List<String> AFFECTED_MODELS = List.of();
}
