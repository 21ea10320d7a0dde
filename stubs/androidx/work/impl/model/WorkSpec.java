// Stand-in for WorkManager's WorkSpec (WorkManager's runtime is served, but no release holds these
// R8-named members). Its members do no work: they record each call in standin.Calls. Called members
// only.
package androidx.work.impl.model;

import standin.Calls;
import java.util.List;

public class WorkSpec {
    public static List a(List list) {
        return (List) Calls.add("WorkSpec.a", list);
    }
}
