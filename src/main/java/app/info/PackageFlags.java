/*
 * Static helpers that build PackageManager flag objects for common queries and wrap a few platform
 * calls. This gives callers fixed flag sets from one place. The flag wrapper types and
 * OnBackInvokedDispatcher exist only from API 33, so callers must check the SDK level before using
 * them.
 */
package app.info;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.c_2;

public abstract class PackageFlags {

    public static PackageManager.ApplicationInfoFlags getApplicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.ComponentInfoFlags getComponentFlags() {
        // MATCH_DISABLED_COMPONENTS lets disabled components resolve too, and GET_META_DATA fills
        // their metaData bundle.
        return PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static PackageManager.ResolveInfoFlags getResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0);
    }

    public static ProviderInfo resolveCommonDataProvider(
            PackageManager packageManager, PackageManager.ComponentInfoFlags flags) {
        // Looks up a provider by a fixed authority; resolveContentProvider returns null when
        // nothing matches, so callers must handle null.
        return packageManager.resolveContentProvider("com.huawei.appmarket.commondata", flags);
    }
    
    public static OnBackInvokedCallback asBackCallback(Object obj) {
        // obj must implement OnBackInvokedCallback, or this cast throws ClassCastException.
        return (OnBackInvokedCallback) obj;
    }
    
    public static void registerBackCallback(
        OnBackInvokedDispatcher dispatcher,
        c_2 callback) {

        // PRIORITY_OVERLAY makes this callback receive back events ahead of callbacks registered
        // at default priority.
        dispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_OVERLAY,
            callback);
    }
    
    public static PackageManager.ComponentInfoFlags getBasicComponentFlags() {
        return PackageManager.ComponentInfoFlags.of(0);
    }

    public static PackageManager.PackageInfoFlags getSignedPackageInfoFlags() {
        // GET_SIGNING_CERTIFICATES makes the returned PackageInfo carry signingInfo.
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES);
    }
}
