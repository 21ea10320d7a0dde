package compat.display;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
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
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * `ImageReader.Builder(int, int)` constructor.
     *
     * @param width image width
     * @param height image height
     * @return A new ImageReader.Builder instance
     */
    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    /**
     * Empty hook.
     */
    public static void noOpCleanup() {
    }

    /**
     * Blocks until the fence signals.
     *
     * @param fence The incoming fence to await
     */
    public static void awaitFence(SyncFence fence) {
        // There is no timeout, so the calling thread waits for as long as the fence stays
        // unsignalled.
        fence.awaitForever();
    }

    /**
     * Sets the maximum image count to 6.
     *
     * @param builder The ImageReader.Builder instance
     */
    public static void setMaxImageCount(ImageReader.Builder builder) {
        // This method and setImageBufferCount set the same limit on the builder. Whichever runs
        // last decides the image count.
        builder.setMaxImages(6);
    }

    /**
     * Makes the surface visible.
     */
    public static void showSurface(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    /**
     * Turns off automatic handwriting for the view.
     */
    public static void disableHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    /**
     * Registers the back callback with default priority.
     *
     * @param dispatcher The dispatcher instance
     * @param callback The callback instance
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher,
                                            OnBackInvokedCallback callback) {
        // Callbacks registered with a higher priority receive the back event first.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /**
     * `setImageFormat(ImageFormat.PRIVATE)` (0x22).
     */
    public static void setPrivateImageFormat(ImageReader.Builder builder) {
        // Images in this format cannot be read by the CPU.
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    /**
     * `GPU_SAMPLED_IMAGE` usage flag (0x100).
     */
    public static void setUsageFlags(ImageReader.Builder builder) {
        // It replaces any usage set earlier on this builder.
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    /**
     * Sets the maximum image count to 4.
     *
     * @param builder The ImageReader.Builder instance
     */
    public static void setImageBufferCount(ImageReader.Builder builder) {
        // When called after setMaxImageCount, this replaces its value of 6 with 4.
        builder.setMaxImages(4);
    }
}
