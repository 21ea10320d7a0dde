// Stand-in for WorkManager's PreferenceUtils (WorkManager's runtime is served, but no release holds
// these R8-named members). Its members do no work: they record each call in standin.Calls. Called
// members only.
package androidx.work.impl.utils;

import standin.Calls;

public class PreferenceUtils {
    public static Long a(Long value) {
        return (Long) Calls.add("PreferenceUtils.a", value);
    }
}
