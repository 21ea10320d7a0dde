// Stand-in for Google's data transport TransportScheduleCallback (its runtime is not served).
// Called members only.
package com.google.android.datatransport;

public interface TransportScheduleCallback {}
