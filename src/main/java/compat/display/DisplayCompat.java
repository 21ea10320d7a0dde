package compat.display;

import android.content.pm.PackageManager;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Static wrappers around display, image and window APIs of newer Android versions.
 */
public abstract class DisplayCompat {

    /**
     * `PackageManager.ResolveInfoFlags.of(MATCH_DEFAULT_ONLY)`.
     *
     * @return The ResolveInfoFlags instance for `MATCH_DEFAULT_ONLY`
     */
    public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
        // 65536 is the MATCH_DEFAULT_ONLY flag value, passed as a long because ResolveInfoFlags.of
        // takes a long.
        return PackageManager.ResolveInfoFlags.of(65536L);
    }

    /**
     * `ImageReader.Builder(int, int)` constructor.
     *
     * @param param1 image width
     * @param param2 image height
     * @return A new ImageReader.Builder instance
     */
    public static ImageReader.Builder newImageReaderBuilder(int param1, int param2) {
        return new ImageReader.Builder(param1, param2);
    }

    /**
     * Empty hook.
     */
    public static void noOpCleanup() {
        return;
    }

    /**
     * Blocks until the fence signals.
     *
     * @param param_fence The incoming fence to await
     */
    public static void awaitFence(SyncFence param_fence) {
        // There is no timeout, so the calling thread waits for as long as the fence stays
        // unsignalled.
        param_fence.awaitForever();
        return;
    }

    /**
     * Sets the maximum image count to 6.
     *
     * @param param1 The ImageReader.Builder instance
     */
    public static void setMaxImageCount(ImageReader.Builder param1) {
        // This method and setImageBufferCount set the same limit on the builder. Whichever runs
        // last decides the image count.
        param1.setMaxImages(6);
    }

    /**
     * Makes the surface visible.
     */
    public static void hideSurface(SurfaceControl.Builder param1) {
        boolean hidden = false;
        // Passing false leaves the built surface visible.
        param1.setHidden(hidden);
    }

    /**
     * Turns off automatic handwriting for the view.
     *
     * @param param_view
     */
    public static void disableHandwriting(View param_view) {
        param_view.setAutoHandwritingEnabled(false);
    }

    /**
     * Registers the back callback with default priority.
     *
     * @param param_dispatcher The dispatcher instance
     * @param param_callback The callback instance
     */
    public static void registerBackCallback(OnBackInvokedDispatcher param_dispatcher,
                                            OnBackInvokedCallback param_callback) {
        int priority = 0;
        // Priority 0 is PRIORITY_DEFAULT, so callbacks registered with a higher priority receive
        // the back event first.
        param_dispatcher.registerOnBackInvokedCallback(priority, param_callback);
    }

    /**
     * `setImageFormat(ImageFormat.PRIVATE)` (0x22).
     *
     * @param param_builder
     */
    public static void setPrivateImageFormat(ImageReader.Builder param_builder) {
        // 34 is ImageFormat.PRIVATE, and images in this format cannot be read by the CPU.
        param_builder.setImageFormat(34);
        return;
    }

    /**
     * `GPU_SAMPLED_IMAGE` usage flag (0x100).
     *
     * @param param_builder
     */
    public static void setUsageFlags(ImageReader.Builder param_builder) {
        // 256 is the GPU_SAMPLED_IMAGE usage bit. It replaces any usage set earlier on this
        // builder.
        param_builder.setUsage(256L);
        return;
    }

    /**
     * Sets the maximum image count to 4.
     *
     * @param param_reader The ImageReader.Builder instance
     */
    public static void setImageBufferCount(ImageReader.Builder param_reader) {
        // When called after setMaxImageCount, this replaces its value of 6 with 4.
        param_reader.setMaxImages(4);
        return;
    }
}
