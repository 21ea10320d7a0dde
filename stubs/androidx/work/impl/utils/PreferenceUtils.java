// Stand-in for WorkManager's PreferenceUtils (WorkManager's internals are not served). Its members
// do no work: they record each call in standin.Calls. Called members only.
package androidx.work.impl.utils;

import standin.Calls;

public class PreferenceUtils {
    public static Long a(Long value) {
        return (Long) Calls.add("PreferenceUtils.a", value);
    }
}
