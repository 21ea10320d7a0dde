// Stand-in for AppsFlyer's AFa1uSDK (AppsFlyer's SDK is served, but no release holds these R8-named
// members). Its members do no work: they record each call in standin.Calls. Called members only.
package com.appsflyer.internal;

import standin.Calls;
import android.content.Context;
import android.content.Intent;

public class AFa1uSDK {
    public static void g(AFa1uSDK sdk, Context context, Intent intent) {
        Calls.add("AFa1uSDK.g", sdk, context, intent);
    }
}
