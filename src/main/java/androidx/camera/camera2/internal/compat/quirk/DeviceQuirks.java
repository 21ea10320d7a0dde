/*
 * Builds a fixed set of device-specific camera quirks once, when the class is initialized, then
 * serves lookups from it. The build reads Build model, manufacturer and SDK level, and asks
 * several quirk classes whether they apply. Only the quirks whose checks pass are wrapped in a
 * single Quirks container. Because the container is filled in a static initializer, the device
 * checks run once per class load, and get and getAll afterwards see the same unchanging result.
 */
package androidx.camera.camera2.internal.compat.quirk;

import android.os.Build;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceQuirks {

    /**
     * Assigned exactly once, at the end of the static block, and never reassigned; both accessors
     * read this shared instance.
     */
    private static final Quirks QUIRKS;

    static {
        ArrayList<Quirk> quirks = new ArrayList<>();
        String model = Build.MODEL;

        // All three tests must hold: the exact model is in the quirk's list, the manufacturer
        // equals "Google" with that exact case (unlike the Samsung test below), and the API level
        // is 26 or higher.
        if (ImageCapturePixelHDRPlusQuirk.BUILD_MODELS.contains(model)
                && "Google".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 26)
            quirks.add(new ImageCapturePixelHDRPlusQuirk());
        if (ExtraCroppingQuirk.load()) quirks.add(new ExtraCroppingQuirk());
        // This read only loads the quirk class; its value is not used.
        int nexus4TargetAspectRatio = Nexus4AndroidLTargetAspectRatioQuirk.a;
        if (ExcludedSupportedSizesQuirk.load()) quirks.add(new ExcludedSupportedSizesQuirk());
        Locale locale = Locale.US;
        // The model is uppercased with Locale.US before the lookup, so this list must hold
        // uppercase forms; a fixed locale keeps case mapping the same whatever the device language
        // is.
        if (CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.AFFECTED_MODELS.contains(model.toUpperCase(locale)))
            quirks.add(new CrashWhenTakingPhotoWithAutoFlashAEModeQuirk());
        if (PreviewPixelHDRnetQuirk.load()) quirks.add(new PreviewPixelHDRnetQuirk());
        // Both strings are uppercased, so "samsung" with "sm-a716b" still matches; startsWith
        // accepts any model with that prefix, e.g. "SM-A716U".
        if ("SAMSUNG".equals(Build.MANUFACTURER.toUpperCase(locale))
                && model.toUpperCase(locale).startsWith("SM-A716"))
            quirks.add(new StillCaptureFlashStopRepeatingQuirk());
        if (ExtraSupportedSurfaceCombinationsQuirk.load())
            quirks.add(new ExtraSupportedSurfaceCombinationsQuirk());
        if (FlashAvailabilityBufferUnderflowQuirk.load())
            quirks.add(new FlashAvailabilityBufferUnderflowQuirk());
        if (RepeatingStreamConstraintForVideoRecordingQuirk.isHuaweiMate9())
            quirks.add(new RepeatingStreamConstraintForVideoRecordingQuirk());
        // Here the model is lowercased, the opposite of the auto-flash check, so this list must
        // hold lowercase forms.
        if (TorchIsClosedAfterImageCapturingQuirk.BUILD_MODELS.contains(model.toLowerCase(locale)))
            quirks.add(new TorchIsClosedAfterImageCapturingQuirk());
        if (ZslDisablerQuirk.load()) quirks.add(new ZslDisablerQuirk());
        if (ExtraSupportedOutputSizeQuirk.load()) quirks.add(new ExtraSupportedOutputSizeQuirk());
        if (InvalidVideoProfilesQuirk.load()) quirks.add(new InvalidVideoProfilesQuirk());
        if (SmallDisplaySizeQuirk.load()) quirks.add(new SmallDisplaySizeQuirk());

        // On a device where no check passes, the list is empty and the container holds no quirks.
        QUIRKS = new Quirks(quirks);
    }

    /**
     * Private so the class serves only as a static holder.
     */
    private DeviceQuirks() {}

    /**
     * Looks the class up in the shared container; no device checks run again here.
     */
    public static <T extends Quirk> T get(Class<T> quirkClass) {
        return QUIRKS.get(quirkClass);
    }

    public static Quirks getAll() {
        return QUIRKS;
    }
}
