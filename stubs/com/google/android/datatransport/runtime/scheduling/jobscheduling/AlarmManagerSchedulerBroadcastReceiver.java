// Stand-in for Google's data transport AlarmManagerSchedulerBroadcastReceiver (its runtime is not
// served). Its members do no work: they record each call in standin.Calls. Called members only.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import standin.Calls;

public class AlarmManagerSchedulerBroadcastReceiver {
    public static void a() {
        Calls.add("AlarmManagerSchedulerBroadcastReceiver.a");
    }
}
