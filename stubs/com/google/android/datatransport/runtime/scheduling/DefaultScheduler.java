// Stand-in for Google's data transport DefaultScheduler (its runtime is served, but no release
// holds these R8-named members). Its members do no work: they record each call in standin.Calls.
// Called members only.
package com.google.android.datatransport.runtime.scheduling;

import standin.Calls;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public class DefaultScheduler {
    public static void a(DefaultScheduler scheduler, TransportContext context, TransportScheduleCallback callback, EventInternal event) {
        Calls.add("DefaultScheduler.a", scheduler, context, callback, event);
    }

    public static Object b(DefaultScheduler scheduler, TransportContext context, EventInternal event) {
        return Calls.add("DefaultScheduler.b", scheduler, context, event);
    }
}
