// Stand-in for camera-camera2's ImageCapturePixelHDRPlusQuirk (CameraX is not served). Its device
// check is not here: it selects no device. Called members only.
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;
import java.util.List;

public class ImageCapturePixelHDRPlusQuirk implements Quirk {
    public static final List<String> BUILD_MODELS = List.of();
}
