// Stand-in for Google's data transport EventStore (its runtime is not served). Called members only.
package com.google.android.datatransport.runtime.scheduling.persistence;

public interface EventStore {
    int cleanUp();
}
