// Stand-in for AppsFlyer's AFi1bSDK (AppsFlyer's SDK internals are not served). Called members
// only.
package com.appsflyer.internal;

public class AFi1bSDK {}
