// Stand-in for AppsFlyer's internal comparator (the ad SDK is served, but can't share a class path
// with the stand-ins of its R8-named members): ArraysKt.q only takes it as a Comparator.
package com.appsflyer.internal;

import java.util.Comparator;

public abstract class AFc1rSDK$1 implements Comparator<Object> {
}
