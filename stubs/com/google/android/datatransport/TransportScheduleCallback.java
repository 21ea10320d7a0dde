// Stand-in for Google's data transport TransportScheduleCallback (its runtime is served, but can't
// share a class path with the stand-ins of its R8-named members). Called members only.
package com.google.android.datatransport;

public interface TransportScheduleCallback {}
