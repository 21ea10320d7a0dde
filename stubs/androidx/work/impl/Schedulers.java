// Stand-in for WorkManager's Schedulers (WorkManager's runtime is served, but no release holds
// these R8-named members). Its members do no work: they record each call in standin.Calls. Called
// members only.
package androidx.work.impl;

import standin.Calls;
import androidx.work.Configuration;
import androidx.work.impl.model.WorkGenerationalId;
import java.util.List;

public class Schedulers {
    public static void b(List schedulers, WorkGenerationalId id, Configuration configuration, WorkDatabase database) {
        Calls.add("Schedulers.b", schedulers, id, configuration, database);
    }
}
