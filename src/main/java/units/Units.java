/*
 * Exposes native reachability and node speed tests, each taking and returning a string, plus a
 * units event listener setter, all through the go.Seq bridge. Loading the class runs Seq.touch()
 * and then _init(). proxyUnitsEventListener wraps a native listener under a reference number
 * tracked by Seq.
 */
package units;

import go.Seq;

public abstract class Units {
    static {
        Seq.touch();
        _init();
    }

    private Units() {} // uninstantiable

    public static void touch() {
    }

    private static native void _init();

    public static native void setUnitsEventListener(UnitsEventListener unitsEventListener);

    public static native String netReachTest(String params);

    public static native String nodeSpeedTest(String params);

    public static final class proxyUnitsEventListener implements Seq.Proxy, UnitsEventListener {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyUnitsEventListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native void onUnitsEvent(String eventType, String data);
    }
}
