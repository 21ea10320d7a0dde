// Stand-in for Google's data transport TransportContext (its runtime is served, but can't share a
// class path with the stand-ins of its R8-named members). Called members only.
package com.google.android.datatransport.runtime;

public class TransportContext {}
