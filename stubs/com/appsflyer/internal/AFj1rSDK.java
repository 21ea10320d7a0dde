// Stand-in for AppsFlyer's AFj1rSDK (AppsFlyer's SDK is served, but no release holds these R8-named
// members). Its members do no work: they record each call in standin.Calls. Called members only.
package com.appsflyer.internal;

import standin.Calls;
import android.content.Context;

public class AFj1rSDK {
    public static void d(AFj1rSDK sdk, Context context, Runnable runnable, AFc1bSDK event) {
        Calls.add("AFj1rSDK.d", sdk, context, runnable, event);
    }

    public static void e() {
        Calls.add("AFj1rSDK.e");
    }

    public static void c(AFj1rSDK sdk, AFi1bSDK event, Runnable callback) {
        Calls.add("AFj1rSDK.c", sdk, event, callback);
    }
}
