// Stand-in for gomobile's go.Seq, the Java side of the Go bridge, which is not served. The Go runtime
// it would load does not exist here: the native members of the bound packages get Java
// implementations (stubs/sdk2, stubs/units), so touch() has nothing to load. Called members only.
package go;

public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    /** No Go objects exist here, so there are no Go references to count or release. */
    public static void incGoRef(int refnum, Proxy proxy) {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
    }
}
