// Stand-in for AppsFlyer's AFc1bSDK (AppsFlyer's SDK is served, but can't share a class path with
// the stand-ins of its R8-named members). Called members only.
package com.appsflyer.internal;

public class AFc1bSDK {}
