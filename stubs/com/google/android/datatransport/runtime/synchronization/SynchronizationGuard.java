// Stand-in for Google's data transport SynchronizationGuard (its runtime is not served). Called
// members only.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
