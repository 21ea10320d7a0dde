package compat.platform;

/**
 * Static wrappers around platform APIs that are only available on newer Android versions.
 */
public abstract class AndroidCompat {

    /**
     * Empty hook.
     */
    public static void stubInit() {
        return;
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
    asAutofillCallback(java.lang.Object callback) {
        // Throws ClassCastException when the object is not an AutofillCallback, while null passes
        // through unchanged.
        return (android.view.autofill.AutofillManager.AutofillCallback) callback;
    }

    /**
     * Builds a language range from a language tag.
     */
    public static java.util.Locale.LanguageRange toLanguageRange(
            java.lang.String languageTag
    ) {
        return new java.util.Locale.LanguageRange(languageTag);
    }

    /**
     * Empty hook.
     */
    public static void stubRelease() {
        return;
    }

    /**
     * Marks the ViewStructure as a text autofill target.
     */
    public static void markAutofillText(android.view.ViewStructure structure) {
        // 1 is View.AUTOFILL_TYPE_TEXT.
        structure.setAutofillType(1);
    }

    /**
     * Marks the host view as important for autofill.
     */
    public static void setImportantForAutofillYes(io.flutter.embedding.android.FlutterView view) {
        // 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
        view.setImportantForAutofill(1);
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
