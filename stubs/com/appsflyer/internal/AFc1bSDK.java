// Stand-in for AppsFlyer's AFc1bSDK (AppsFlyer's SDK internals are not served). Called members
// only.
package com.appsflyer.internal;

public class AFc1bSDK {}
