// Not a library class: the log that the plain stand-ins write to. Each call a plain stand-in
// receives is kept as its name followed by its arguments, so that a run shows which call a dispatch
// code reached and with which arguments.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Calls {
    public static final List<List<Object>> log = new ArrayList<>();

    private Calls() {}

    public static Object add(String call, Object... args) {
        List<Object> entry = new ArrayList<>();
        entry.add(call);
        entry.addAll(Arrays.asList(args));
        log.add(entry);
        return null;
    }
}
