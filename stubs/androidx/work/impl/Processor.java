// Stand-in for WorkManager's Processor (WorkManager's runtime is served, but no release holds these
// R8-named members). Its members do no work: they record each call in standin.Calls. Called members
// only.
package androidx.work.impl;

import standin.Calls;
import com.google.common.util.concurrent.ListenableFuture;

public class Processor {
    public static void c(Processor processor, ListenableFuture future, WorkerWrapper wrapper) {
        Calls.add("Processor.c", processor, future, wrapper);
    }
}
