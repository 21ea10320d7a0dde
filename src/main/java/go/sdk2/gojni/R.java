package go.sdk2.gojni;

/**
 * Resource-ID container.
 */
public final class R {
    private R() {
    }
}
