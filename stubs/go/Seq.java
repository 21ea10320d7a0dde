// Stand-in for gomobile's go.Seq, the Java side of the Go bridge, which is not served. The Go runtime
// it would load does not exist here: the native members of the bound packages get Java
// implementations (stubs/sdk2, stubs/units), so touch() has nothing to load. Called members only.
package go;

import java.util.HashMap;
import java.util.Map;

public class Seq {
    /** Go references held by Java proxies: refnum to count. */
    private static final Map<Integer, Integer> goRefs = new HashMap<>();

    /** Objects a Java proxy stands for, by refnum. */
    private static final Map<Integer, Object> tracked = new HashMap<>();

    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    public static synchronized void incGoRef(int refnum, Proxy proxy) {
        goRefs.merge(refnum, 1, Integer::sum);
    }

    public static synchronized void trackGoRef(int refnum, Proxy proxy) {
        tracked.put(refnum, proxy);
    }
}
