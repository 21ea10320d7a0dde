// Stand-in for AppsFlyer's internal comparator (the ad SDK is not served): ArraysKt.q only takes it as a Comparator.
package com.appsflyer.internal;

import java.util.Comparator;

public abstract class AFc1rSDK$1 implements Comparator<Object> {
}
