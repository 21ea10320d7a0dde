// Stand-in for WorkManager's WorkerUpdater (WorkManager's runtime is served, but no release holds
// these R8-named members). Its members do no work: they record each call in standin.Calls. Called
// members only.
package androidx.work.impl;

import standin.Calls;
import androidx.work.WorkRequest;
import androidx.work.impl.utils.futures.SettableFuture;

public class WorkerUpdater {
    public static void b(SettableFuture future, WorkManagerImpl workManager, WorkRequest request) {
        Calls.add("WorkerUpdater.b", future, workManager, request);
    }
}
