// Stand-in for Google's data transport TransportContext (its runtime is not served). Called members
// only.
package com.google.android.datatransport.runtime;

public class TransportContext {}
