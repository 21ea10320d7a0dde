package compat.platform;

/**
 * Static wrappers around platform APIs that are only available on newer Android versions.
 */
public abstract class AndroidCompat {

    /**
     * Empty hook.
     */
    public static void stubInit() {
    }

    /**
     * Creates the low-importance notification channel used by the VPN service.
     *
     * @return The new notification channel.
     */
    public static android.app.NotificationChannel createVpnNotificationChannel() {
        // The channel id "vpn_service" is what notifications name to use this channel.
        // IMPORTANCE_LOW shows them without sound.
        return new android.app.NotificationChannel(
                "vpn_service",
                "VPN Service",
                android.app.NotificationManager.IMPORTANCE_LOW
        );
    }

    /**
     * Casts the given object to an autofill callback.
     */
    public static android.view.autofill.AutofillManager.AutofillCallback
    asAutofillCallback(Object callback) {
        // Throws ClassCastException when the object is not an AutofillCallback, while null passes
        // through unchanged.
        return (android.view.autofill.AutofillManager.AutofillCallback) callback;
    }

    /**
     * Builds a language range from a language tag.
     */
    public static java.util.Locale.LanguageRange toLanguageRange(
            String languageTag
    ) {
        return new java.util.Locale.LanguageRange(languageTag);
    }

    /**
     * Empty hook.
     */
    public static void stubRelease() {
    }

    /**
     * Marks the ViewStructure as a text autofill target.
     */
    public static void markAutofillText(android.view.ViewStructure structure) {
        structure.setAutofillType(android.view.View.AUTOFILL_TYPE_TEXT);
    }

    /**
     * Marks the host view as important for autofill.
     */
    public static void setImportantForAutofillYes(io.flutter.embedding.android.FlutterView view) {
        view.setImportantForAutofill(android.view.View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    /**
     * Blocks a source address through the multicast membership key.
     */
    public static void blockSourceAddress(
            java.nio.channels.MembershipKey key,
            java.net.InetAddress source
    ) throws java.io.IOException {
        // Throws UnsupportedOperationException for a source-specific membership and
        // IllegalStateException once the key is invalid.
        key.block(source);
    }
}
